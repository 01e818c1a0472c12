/*
 * Shows a top-aligned reply composer for a forum topic that takes text and up to five images,
 * keeps drafts and posts the reply. Intent extras and an optional draft fill the fields and the
 * static imageList, whose last entry is always an empty placeholder tile. Camera results go
 * through onActivityResult into saveImageFromUri. submitReply saves a draft and sets the result.
 * With images, it fetches server time through Volley, and uploadHandler then checks file sizes and
 * starts ImageUploadTask. An upload response containing "http" is appended to the text by
 * submitToServer. Touching outside or pressing back offers to keep the text as a draft.
 */
package com.obdera.medfy.phone.faq.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StreamUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.adapter.UploadImageAdapter;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.entity.AddUploadImage;
import com.obdera.medfy.phone.faq.entity.ReplyItem;
import com.obdera.medfy.phone.faq.favorite.ImageUploadTask;
import com.obdera.medfy.phone.faq.favorite.PostSubmitter;
import com.obdera.medfy.phone.faq.service.TopicsService;
import com.obdera.medfy.phone.faq.view.DeleteMenstrualCycleView;
import com.obdera.medfy.phone.faq.view.DialogTishi;
import com.obdera.medfy.phone.app.ui.widget.HorizontalListView;
import com.obdera.medfy.phone.faq.view.ToastView;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.utils.AppConfig;
import com.obdera.medfy.phone.utils.DateUtils2;
import com.obdera.medfy.phone.utils.FilePathResolver;
import com.obdera.medfy.phone.utils.PregnancyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 回复
 */
public class ReplyActivity extends BaseActivity implements View.OnTouchListener, AdapterView.OnItemClickListener {
	private RelativeLayout allReplyLayout;// 主布局
	private EditText replyEditText;// 回复内容

	private ReplyItem floorItem;
	/**
	 * Static, so every instance shares it. Real images sit at indices 0 to size-2, and the last
	 * entry is the placeholder tile. onDestroy clears it, and the adapter, the result bundle and
	 * the delete dialog all get this same list.
	 */
	public static ArrayList<AddUploadImage> imageList = new ArrayList<AddUploadImage>();
	private LinearLayout addImageLayout;// 添加图片
	private HorizontalListView imageListView;// 相示图片
	/**
	 * Stays empty until the handler receives an upload response containing "http". submitToServer
	 * appends it to the posted content.
	 */
	private String imageUrl = "";
	private String topicId;// 话题id
	/**
	 * 0 means a reply to the topic starter (楼主); any other value is the floor being answered. It
	 * picks the hint text and is sent in refloor.
	 */
	private int floor;
	private int uid;
	private String content;
	private AlertDialog dialog;// 添加图片
	private UploadImageAdapter imageAdapter;
	/**
	 * The local-picture path uses request code 100, which onActivityResult handles only through
	 * its default case.
	 */
	private final int CAMERA_REQUEST_CODE = 2;// 拍照
	private InputMethodManager inputMethodManager;
	private String hintText;
	/** 待删除图片的位置 **/
	private int selectedPosition;
	private String nickName;
	private ImageView addImageView;// 添加图片
	private Uri photoUri;// 相机拍照回调 返回图片
	private String replyText;
	/** 默认编辑状态 0 **/
	private int EDIT_MODE = 0;
	private ReplyItem replyItem;// 草稿箱
	private ImageDeleteReceiver imageReceiver;// 删除图片广播监听
	private TopicsService topicsService;
	private final int UPLOAD_DONE_WHAT = 3; // 上传完成
	private final int TOAST_WHAT = 4; // 调用toast
	private final int SUBMIT_WHAT = 5; // 获取服务器时间后上传图片
	/**
	 * Filled in submitReply from every imageList entry except the placeholder, then read by the
	 * SUBMIT_WHAT case.
	 */
	private LinkedList<String> imagePaths = new LinkedList<String>(); // 存储图片的路径
	private Handler uploadHandler;// 图片上传
	private ImageUploadTask uploadTask; // 异步任务上传
	/**
	 * Set in saveReply and stored as the draft's add time. The same value is passed to
	 * PostSubmitter.submitPost.
	 */
	long addTime;// 时间戳
	private TextView replyButton; // 回复按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册删除上传图片广播
		imageReceiver = new ImageDeleteReceiver();
		// Unregistered in onDestroy. The receiver removes the image at selectedPosition.
		registerReceiver(imageReceiver, new IntentFilter(
				"com.obdera.med.safe.delete.uploadimage"));
		// initReplyData reads imageListView and replyEditText, so both must already be assigned when
		// it runs.
		initReplyData();
	}

	/**
	 * Holds the quoted floor's HTML after its leading paragraph is cut off.
	 */
	String htmlContent = "";

	@Override
	@SuppressLint("NewApi") protected void initContentView() {
		// NOT_TOUCH_MODAL lets touches outside this window pass to the window behind.
		// WATCH_OUTSIDE_TOUCH delivers those touches as ACTION_OUTSIDE, which onTouchEvent uses to
		// finish.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.nvren_reply_layout);
	}

	@Override
	protected void initData() {
		// Assigned here because the draft branch below writes the saved text into this field.
		replyEditText = (EditText) findViewById(R.id.replytext);
		// 初始化window
		setupWindow();
		floor = getIntent().getIntExtra("floor", 0);
		uid = getIntent().getIntExtra("uid", 0);
		topicId = getIntent().getStringExtra("topicid");
		topicsService = new TopicsService(this);
		// 获取存入的草稿箱
		replyItem = getIntent().getParcelableExtra("replyItem");
		if (replyItem != null) {
			EDIT_MODE = 1;
			uid = replyItem.getUid();
			nickName = replyItem.getNickName();
			content = replyItem.getReplyContent();
			topicId = String.valueOf(replyItem.getTopicId());
			if (floor == 0) {
				hintText = "回复#楼主:";
			} else {
				hintText = "回复#" + floor + "楼:";
			}
			replyEditText.setText(Html.fromHtml(replyItem.getReplyContent()));
			String imgUrls = replyItem.getImgUrl();
			String imgUris = replyItem.getUri();
			if (StringUtils.isNotEmpty(imgUrls) && StringUtils.isNotEmpty(imgUris)) {
				String[] paths = imgUrls.split(",");
				String[] uris = imgUris.split(",");
				if (paths.length > 0) {
					for (int i = 0; i < paths.length; i++) {
						AddUploadImage image = new AddUploadImage();
						image.setPath(paths[i]);
						image.setUri(Uri.parse(uris[i]));
						imageList.add(image);
					}
				}
			}
		}
	}

	/**
	 * 初始化窗口
	 */
	private void setupWindow() {
		// Pins the window to the top of the screen at full display width and fully opaque.
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// 窗口对齐屏幕顶部
		window.setGravity(Gravity.TOP);
		// 使窗口宽度为屏幕宽度
		wl.width = getWindowManager().getDefaultDisplay().getWidth();
		wl.alpha = 1.0f;// 设置透明度
		window.setAttributes(wl);
	}

	@Override
	protected void initEvents() {
		createHandler();
	}

	/**
	 * handler作用处理图片提交
	 */
	private void createHandler() {
		// Created without a Looper argument, so it binds to the thread running initEvents. Volley
		// callbacks and the upload task reach the activity through its messages.
		uploadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case UPLOAD_DONE_WHAT:
						String resonse = (String) msg.obj;
						// Any response containing "http" counts as a successful upload and is kept
						// as the image markup for the post. Any other response only shows a
						// failure toast.
						if (resonse.contains("http")) {
							// 直接提交帖子进去
							imageUrl = resonse;
							// 提交
							submitToServer(replyText);
						} else {
							Toast.makeText(ReplyActivity.this, "上传图片失败", Toast.LENGTH_LONG)
									.show();
						}
						break;
					case TOAST_WHAT:
						String errorMessage = (String) msg.obj;
						Toast.makeText(ReplyActivity.this, errorMessage, Toast.LENGTH_LONG)
								.show();
						break;
					// obj carries the server time from the Volley request. When that request
					// failed or returned empty, local time is formatted instead.
					case SUBMIT_WHAT:
						String time;
						if (msg.obj != null) {
							time = (String) msg.obj;
						} else {
							time = DateUtils.format(new Date());
						}

						/** 上传服务器时间 **/
						Map<String, String> params = new HashMap<String, String>();
						params.put("origin", "FAQ");
						params.put("time", time);
						// md5Hex with bitRate 16 returns the middle 16 hex characters of the
						// 32-character digest of the prefix plus the time.
						params.put("securecode",
								md5Hex("YOUR_FAQ_SECRET" + time, 16));
						if (imagePaths == null && imagePaths.size() == 0) {
							break;
						}
						int index = 1;
						boolean succss = true;
						// The limit 5242880 bytes is 5 MiB, and files that do not exist are
						// skipped. The first oversized file stops the loop, and index becomes its
						// 1-based position. For example, a 6 MB second image gives "第2图片过大".
						for (int i = 0; i < imagePaths.size(); i++) {
							File file = new File(imagePaths.get(i));
							if (file.exists()) {
								if (file.length() >= 5242880L) {
									index = i + 1;
									succss = false;
									break;
								}
							}
						}
						// 上传图片
						if (succss) {
							// The task receives uploadHandler so that its result can come back
							// into this switch.
							String userId = PageExtra.getUid();
							uploadTask = new ImageUploadTask(ReplyActivity.this,
									uploadHandler, imagePaths, userId);
							uploadTask.execute(params);
						} else {
							Toast.makeText(ReplyActivity.this, "第" + index + "图片过大，请换张图片", Toast.LENGTH_SHORT).show();
						}
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 提交
	 */
	private void submitToServer(String msg) {
		// Builds the form for the createpost action. key is the MD5 of the app key plus applytime,
		// and content is the trimmed text followed by imageUrl, which is empty when no image was
		// uploaded.
		String url = AppConfig.getBaseUrl() + "/interfaces/mobile.addTopicNew.php";
		Map<String, String> map = new HashMap<String, String>();
		String applyTime = DateUtils2.formatDate(new Date());
		// 验证码
		String key = SignUtils.md5(AppConfig.getPkey() + applyTime);
		map.put("siteid", SiteIds.siteId);
		map.put("SID", PageExtra.getSid());
		map.put("act", "createpost");
		map.put("uid", PageExtra.getUid());
		map.put("topicid", String.valueOf(topicId));
		map.put("content", msg.trim() + imageUrl);
		map.put("ssouid", MedfyPreferences.getInstance().getServerSsoUid());
		map.put("key", key);
		// 时间戳
		map.put("applytime", applyTime);

		// refloor is floor and uid joined by a comma. For example, floor 3 and uid 1024 give
		// "3,1024".
		if (floor == 0) {
			/** 回复帖子 **/
			map.put("refloor", floor + "," + uid);
		} else {
			/** 回复回复 **/
			map.put("refloor", floor + "," + uid);
		}
		map.put("platform", "1");
		map.put("appversion", DeviceUtils2.getVersionName(this));
		PostSubmitter.submitPost(addTime, url, map, "utf-8", this, 3, 0);
	}

	@Override
	protected void initViews() {
		// showKeyboard below reads replyEditText, which initData assigns.
		replyButton = (TextView) findViewById(R.id.artical_reply);
		replyButton.setOnClickListener(this);

		addImageView = (ImageView) findViewById(R.id.addimg);// 添加图片
		addImageView.setOnClickListener(this);// 添加图片
		imageListView = (HorizontalListView) findViewById(R.id.reply_listview);// 相示图片
		showKeyboard();
		addImageLayout = (LinearLayout) findViewById(R.id.addimg_layou);// 添加图片
		// 全部
		allReplyLayout = (RelativeLayout) findViewById(R.id.all_reply);
		allReplyLayout.setOnTouchListener(this);
	}

	// 初始化数据
	private void initReplyData() {

		// 添加最后一个图片
		AddUploadImage baseImage = new AddUploadImage();
		imageList.add(baseImage);
		if (imageList.size() > 1) {
			imageListView.setVisibility(View.VISIBLE);// 显示图片
		}
		// The adapter holds the shared imageList itself, so notifyDataSetChanged shows later
		// additions and removals.
		imageAdapter = new UploadImageAdapter(imageList, null, this, 1);
		imageListView.setAdapter(imageAdapter);// 绑定数据
		/**** 新建 ***/
		if (replyItem == null) {
			if (floor == 0) {
				// 楼主回复
				content = getIntent().getStringExtra("content");
				nickName = getIntent().getStringExtra("nickName");
				hintText = "回复#楼主:";
			} else {
				// 回复
				floorItem = (ReplyItem) getIntent().getParcelableExtra(
						"item");
				nickName = floorItem.getNickName();
				hintText = "回复#" + floor + "楼:";
				// For example, "<p>Re:</p>hello<img src=x>" loses everything up to the first
				// "</p>" and then every img tag, which leaves "hello" as the quoted text.
				String htmlTemp = floorItem.getReplyContent();
				if (htmlTemp != null) {
					htmlContent = htmlTemp.toString();
				}
				if (htmlContent.contains("</p>")) {
					int k = htmlContent.indexOf("</p>");
					htmlContent = htmlContent.substring(k + "</p>".length());
				}
				content = Html
						.fromHtml(
								Pattern.compile("<img.+?>", Pattern.DOTALL)
										.matcher(htmlContent).replaceAll(""))
						.toString().trim();
				uid = floorItem.getUid();

			}
			replyEditText.setHint(hintText);
		}
		// 创建
		dialog = new AlertDialog.Builder(ReplyActivity.this).create();
		// Moves the cursor to the end so that restored draft text continues from its end.
		CharSequence text = replyEditText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}

	}

	/**
	 * 显示键盘
	 */
	private void showKeyboard() {
		// Focus is requested before the soft input is forced open, because showSoftInput acts on
		// the focused view.
		replyEditText.setFocusable(true);
		replyEditText.setFocusableInTouchMode(true);
		replyEditText.requestFocus();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(replyEditText, InputMethodManager.SHOW_FORCED);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
	}

	/**
	 * 触摸屏幕监听
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Outside touches arrive only because of WATCH_OUTSIDE_TOUCH. They close the composer
		// without the draft prompt that onTouch shows.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);

	}

	@Override
	protected void initListeners() {
		imageListView.setOnItemClickListener(this);
		addImageLayout.setOnClickListener(this);
	}

	@Override
	protected void releaseResources() {
	}

	@Override
	protected void onDestroy() {
		// Clears the static imageList so that the next composer starts with only its own
		// placeholder.
		hideKeyboard();
		if (imageReceiver != null) {
			unregisterReceiver(imageReceiver);
		}

		imageList.clear();
		overridePendingTransition(R.anim.notchange, R.anim.push_bottom_out);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.addimg_layou:// 添加图片
			case R.id.addimg:// 添加图片
				imageListView.setVisibility(View.VISIBLE);
				// Six entries means five real images plus the placeholder, so no more can be
				// added.
				if (imageList.size() == 6) {
					new ToastView().toast(this, R.drawable.nvren_pop_alert_btn,
							"亲，一次最多上传5张图片");
				} else {
					hideKeyboard();
					showAddImageDialog();
				}
				break;
			case R.id.artical_reply:
				if (!NetworkUtils.isNetworkAvailable(this)) {
					Toast.makeText(this, "无网络，请检查您的网络", Toast.LENGTH_SHORT).show();
					break;
				}
				submitReply();
				break;
		}

	}

	/**
	 * 存入自动保存
	 * 
	 * @param msg
	 */
	private void saveReply(String msg) {
		// Creates the draft on first save and copies the current reply state into it.
		// Integer.valueOf throws NumberFormatException when topicId is null or not numeric.
		if (replyItem == null) {
			replyItem = new ReplyItem();
		}
		addTime = System.currentTimeMillis();
		replyItem.setUid(uid);
		replyItem.setNickName(nickName);
		replyItem.setPostId(300);
		replyItem.setReplyContent(msg);
		replyItem.setTo_content(content);
		replyItem.setFloor(String.valueOf(floor));
		replyItem.setTopicId(Integer.valueOf(topicId));
		replyItem.setAddTime(String.valueOf(addTime));
		String imageUrls = "";
		String uris = "";
		if (imageList.size() > 1) {
			// Skips the last entry, the placeholder. Two images "a" and "b" produce "a,b" once the
			// trailing comma is trimmed.
			for (int i = 0; i < imageList.size() - 1; i++) {
				imageUrls += imageList.get(i).getPath() + ",";
				uris += (imageList.get(i).getUri()) + ",";
			}
			if (imageUrls.length() > 0 && imageUrls.endsWith(",")) {
				imageUrls = imageUrls.substring(0, imageUrls.length() - 1);
			}
			if (uris.length() > 0 && uris.endsWith(",")) {
				uris = uris.substring(0, uris.length() - 1);
			}
		}
		replyItem.setImgUrl(imageUrls);
		replyItem.setUri(uris);
		// 草稿
		if (EDIT_MODE == 1) {
			topicsService.updateReplyDraft(replyItem);
		} else {
			ArrayList<ReplyItem> draftlist = topicsService.getReplyDrafts();
			replyItem.setId(draftlist.size() + 1);
			topicsService.saveReplyDraft(replyItem);
		}

	}

	/**
	 * 提交回复
	 */
	private void submitReply() {
		hideKeyboard();
		if (!PageExtra.isLogin()) {
			Toast.makeText(this, "你还没有登录，请登录", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			// A reply that is empty after trimming never reaches the network or the draft store.
			replyText = replyEditText.getText().toString().trim();
			if (StringUtils.isEmpty(replyText)) {
				Toast.makeText(this, "内容不能为空，请输入正文", Toast.LENGTH_SHORT).show();
			} else {
				for (int i = 0; i < imageList.size() - 1; i++) {
					imagePaths.add(imageList.get(i).getPath());
				}
				// 保存在草稿箱中
				saveReply(replyText);
				Intent intent = getIntent();
				// The result is the launching intent with the text and the image list added. The
				// floor and nickname are added only for floor replies.
				intent.putExtra("text", replyText.toString().trim());
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("lists", imageList);
				intent.putExtras(bundle);
				if (floor != 0) {
					intent.putExtra("floor", floor);
					intent.putExtra("nickname", nickName);
				}
				setResult(RESULT_OK, intent);
				Toast.makeText(ReplyActivity.this, "正在提交回复中...", Toast.LENGTH_SHORT).show();
				// Both the success and error callbacks post SUBMIT_WHAT. The upload therefore
				// always runs, either with server time or with local time as a fallback.
				if (imagePaths != null && !imagePaths.isEmpty()) {// 需要上传图片
					// 获取服务器时间
					String url = AppConfig.getServiceTimeBaseUrl() + "/pfaq/phone/getServerTime.shtm";
					StringRequest request = new StringRequest(url,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String result) {
									if (StringUtils.isNotEmpty(result)) {
										Message message = uploadHandler.obtainMessage(SUBMIT_WHAT);
										message.obj = result;
										uploadHandler.sendMessage(message);
									} else {
										// 当服务器时间未获取到时候
										uploadHandler.sendEmptyMessage(SUBMIT_WHAT);
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// 当出现异常
									uploadHandler.sendEmptyMessage(SUBMIT_WHAT);
								}
							});
					BaseApplication.getInstance().addToRequestQueue(request);
				} else {
					// 不需要上传图片
					submitToServer(replyText);
				}
				// Finishing does not wait for the request. The upload and the submit carry on
				// through uploadHandler.
				finish();
			}
		}
	}

	/**
	 * Writes each digest byte as two lowercase hex digits. For example, byte -1 becomes 255,
	 * giving "ff", and byte 10 becomes "0a". With bitRate 16 the result is characters 8 to 23; any
	 * other value returns all 32.
	 */
	private String md5Hex(String src, int bitRate) {
		StringBuffer sbuffer = new StringBuffer();
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(src.getBytes());
			byte b[] = md5.digest();

			int i;

			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					sbuffer.append("0");
				sbuffer.append(Integer.toHexString(i));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitRate == 16) {
			int offset = 8;
			return sbuffer.toString().substring(offset, offset + 16);
		} else {
			return sbuffer.toString();
		}
	}
	/**
	 * Refreshes the adapter because the shared imageList may have changed while the activity was
	 * stopped.
	 */
	@Override protected void onRestart() {
		super.onRestart();
		imageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only remembers the position and opens the confirmation dialog. The removal itself
		// happens in ImageDeleteReceiver using selectedPosition.
		selectedPosition = position;
		View customView = new DeleteMenstrualCycleView(this, null, imageList, position);
		DialogTishi.showDialog(this, customView, "移除这张照片");
	}

	/**
	 * 显示添加图片对话框
	 */
	public void showAddImageDialog() {
		// Reuses the dialog from initReplyData. The content view is replaced after show() and the
		// buttons are looked up in that layout.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();

		// 设置内部布局
		window.setContentView(R.layout.nvren_addimg_layout);
		// 使用照相
		Button cameraButton = (Button) window.findViewById(R.id.camer_Button);
		// 本地图片
		Button localButton = (Button) window.findViewById(R.id.localimg_Button);
		// 取消
		Button cancelButton = (Button) window.findViewById(R.id.cancel_Button);
		// 照相跳转系统照相
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
				dialog.cancel();
			}
		});

		// 本地图片
		localButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens PicActivity with flag 2. Its result code 100 matches no case in
				// onActivityResult.
				Intent picIntent = new Intent(ReplyActivity.this, PicActivity.class);
				picIntent.putExtra("flag", 2);
				startActivityForResult(picIntent, 100);
				dialog.cancel();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null || dialog.isShowing()) {
					dialog.cancel();
				}
				updateImageListVisibility();
			}

		});
	}

	/**
	 * 显示dialog
	 */
	private void showSaveDialog(String context) {
		// A new dialog is built on each call. Cancel discards the text and finishes; ensure saves
		// a draft first.
		final AlertDialog dialog = new AlertDialog.Builder(ReplyActivity.this).create();
		if (!dialog.isShowing()) {
			dialog.show();
		}
		Window window = dialog.getWindow();
		window.setContentView(R.layout.nvren_savepost_layout);
		TextView cancelTextView = (TextView) window.findViewById(R.id.calcel_btn);
		TextView ensureTextView = (TextView) window.findViewById(R.id.ensure_btn);
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				finish();
			}
		});
		ensureTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveReply(replyText);
				dialog.cancel();
				finish();
			}
		});
	}

	/**
	 * 触摸屏幕
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Fires on the root layout. The composer always closes, either directly when the text is
		// empty or through the save prompt.
		hideKeyboard();
		replyText = replyEditText.getText().toString().trim();
		// 当有数据时提示保存为草稿
		if (StringUtils.isNotEmpty(replyText)) {
			showSaveDialog(replyText);
		} else {
			finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateImageListVisibility();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Behaves like touching the root layout and consumes the key, so the default back handling
		// never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			replyText = replyEditText.getText().toString().trim();
			// 当有数据时提示保存为草稿
			if (StringUtils.isNotEmpty(replyText)) {
				showSaveDialog(replyText);
			} else {
				finish();
			}
			PregnancyUtils.hideKeyboard(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 拍照记录
	private void takePhoto() {
		// The capture is written to a timestamped file in external storage. Its URI is kept in
		// photoUri because onActivityResult needs it.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
				"tmp_contact_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, CAMERA_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showShort(this, "照相机开启失败");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a camera result with room left, the photo is copied into the list and the
		// temporary capture file is deleted. When no photo was added, the method returns early and
		// skips the dialog and visibility update.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case CAMERA_REQUEST_CODE:
					try {
						if (imageList != null && imageList.size() < 6) {
							ContentResolver resolver = getContentResolver();
							saveImageFromUri(photoUri, resolver, 0);
							if (photoUri != null && StringUtils.isNotEmpty(photoUri.getPath())) {
								File deleteFile = new File(photoUri.getPath());
								if (deleteFile.isFile()) {
									deleteFile.delete();
								}
								break;
							}
						}
						// 未拍到可用图片时直接返回
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				default:
					break;
			}
		}
		if (dialog != null || dialog.isShowing()) {
			dialog.cancel();
		}
		updateImageListVisibility();
	}

	/**
	 * 更新图片列表的可见性
	 */
	private void updateImageListVisibility() {
		// This only hides the list. Showing it is done in onClick and initReplyData.
		if (imageList.size() <= 1) {
			// 至少有一个
			imageListView.setVisibility(View.GONE);
		}
	}

	/*** 照相回调显示 ****/
	private void saveImageFromUri(Uri uri, ContentResolver resolver, int flag) {
		// First tries to read the file path from the MediaStore DATA column, or through
		// FilePathResolver when flag is 1. When that lookup throws, the image is downscaled and
		// saved as a 60% JPEG in a new timestamped file under the app image path.
		String path;
		try {
			if (Build.VERSION.SDK_INT > 18) {
				if (flag == 1) {
					path = FilePathResolver.getPath(this, uri);
				} else {
					Cursor cursor = managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					path = cursor.getString(actual_image_column_index);
				}
			} else {
				Cursor cursor = managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(actual_image_column_index);
			}
		} catch (Exception e) {
			// 无法查询路径时，压缩后另存一份图片
			String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + AppConfig.getImagePath();
			path = dirPath + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
			File file = new File(path);
			if (!file.exists()){
				try{
					file.createNewFile();
				}catch (IOException e2){
					e2.printStackTrace();
				}
			}
			FileOutputStream outStream = null;
			InputStream boundsStream = null;
			InputStream imageStream = null;
			try {
				outStream = new FileOutputStream(file);
				int h = getWindowManager().getDefaultDisplay().getHeight();
				int w = getWindowManager().getDefaultDisplay().getWidth();
				Bitmap b = null;
				BitmapFactory.Options factory = new BitmapFactory.Options();
				// The first decode reads only the dimensions. The stream is then consumed, which
				// is why a second stream is opened for the real decode.
				factory.inJustDecodeBounds = true;
				factory.inPurgeable = true;
				factory.inInputShareable = true;
				boundsStream = resolver.openInputStream(uri);
				BitmapFactory.decodeStream(boundsStream, null, factory);
				int outHeight = factory.outHeight;
				int outWidth = factory.outWidth;
				// Example: a 4000x3000 image on a 1080x1920 screen gives ceil(3000/1920)=2 and
				// ceil(4000/1080)=4. Both exceed 1, so the sample size is 4. If only one side
				// exceeds the screen, the size stays 1.
				int inSampleHeight = (int) Math.ceil((float) outHeight / (float) h);
				int inSampleWidth = (int) Math.ceil((float) outWidth / (float) w);
				if (inSampleHeight > 1 && inSampleWidth > 1) {
					if (inSampleHeight > inSampleWidth) {
						factory.inSampleSize = inSampleHeight;
					} else {
						factory.inSampleSize = inSampleWidth;
					}
				} else {
					factory.inSampleSize = 1;
				}
				factory.inJustDecodeBounds = false;
				imageStream = resolver.openInputStream(uri);
				b = BitmapFactory.decodeStream(imageStream, null, factory);
				b.compress(Bitmap.CompressFormat.JPEG, 60, outStream);
			} catch (Exception e1) {
				e1.printStackTrace();
				ToastUtils.showShort(this, "图片处理失败，请重新拍照");
				return;
			} finally {
				StreamUtils.closeQuietly(outStream);
				StreamUtils.closeQuietly(boundsStream);
				StreamUtils.closeQuietly(imageStream);
			}
		}
		if (imageList == null) {
			return;
		}
		if (imageList.size() < 1) {
			return;
		}
		// Swaps the placeholder out, appends the new image and re-adds a placeholder, so the
		// placeholder stays last.
		imageList.remove(imageList.size() - 1);
		AddUploadImage image = new AddUploadImage();
		// For the camera flag, an existing resolved file is used and the file behind the original
		// URI is deleted. Otherwise the URI's own path is kept.
		if (flag == 0) {
			File file = new File(path);
			if (file.exists()) {
				image.setUri(Uri.fromFile(new File(path)));
				image.setPath(path);
				File deleteFile = new File(uri.getPath());
				if (deleteFile.isFile()) {
					deleteFile.delete();
				}
			} else {
				image.setUri(uri);
				image.setPath(uri.getPath());
			}

		} else {
			image.setPath(path);
			image.setUri(uri);
		}
		imageList.add(image);
		// 添加最后一个图片
		AddUploadImage baseImage = new AddUploadImage();
		imageList.add(baseImage);
		imageAdapter.notifyDataSetChanged();
	}

	// 删除图标监听
	class ImageDeleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.obdera.med.safe.delete.uploadimage")) {
				// Removes the entry at the position chosen in onItemClick and refreshes the list
				// if the adapter exists.
				imageList.remove(selectedPosition);
				if (imageAdapter != null) {
					imageAdapter.notifyDataSetChanged();
				}
			}
		}
	}

}
