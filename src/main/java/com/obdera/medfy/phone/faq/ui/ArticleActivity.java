/*
 * Shows one forum topic with its paged reply list and lets the user reply (with up to five
 * images), follow or unfollow the topic, open the author's page and share a screenshot. onCreate
 * registers a broadcast receiver for image removal and starts loading the topic and the first
 * reply page. The loaders report back through the MessageSink callbacks built in the constructor,
 * which fill the header views and the shared replies list. A submitted reply is first shown as a
 * pending row. It is then posted directly, or, when images are attached, a Volley request fetches
 * the server time, uploadHandler runs ImageUploadTask, and postReply sends the text plus the
 * uploaded URL.
 */
package com.obdera.medfy.phone.faq.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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
import com.obdera.medfy.phone.faq.adapter.FloorReplyAdapter;
import com.obdera.medfy.phone.faq.adapter.UploadImageAdapter;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.favorite.AddFavRequest;
import com.obdera.medfy.phone.faq.favorite.DelFavRequest;
import com.obdera.medfy.phone.faq.favorite.ImageUploadTask;
import com.obdera.medfy.phone.faq.favorite.PostLoader;
import com.obdera.medfy.phone.faq.favorite.PostSubmitter;
import com.obdera.medfy.phone.faq.favorite.TopicLoader;
import com.obdera.medfy.phone.faq.entity.AddUploadImage;
import com.obdera.medfy.phone.faq.entity.ImgUrl;
import com.obdera.medfy.phone.faq.entity.ReplyItem;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.faq.service.AnswerService;
import com.obdera.medfy.phone.faq.service.RelpyService;
import com.obdera.medfy.phone.faq.service.UserDbService;
import com.obdera.medfy.phone.faq.view.CircleProgressDialog;
import com.obdera.medfy.phone.faq.view.DeleteMenstrualCycleView;
import com.obdera.medfy.phone.faq.view.DialogTishi;
import com.obdera.medfy.phone.app.ui.widget.HorizontalListView;
import com.obdera.medfy.phone.faq.view.KeyboardLayout;
import com.obdera.medfy.phone.faq.view.SharePopupWindow;
import com.obdera.medfy.phone.faq.view.ToastView;
import com.obdera.medfy.phone.faq.view.xlistview.XListView;
import com.obdera.medfy.phone.health.entity.TopicContent;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.utils.AppConfig;
import com.obdera.medfy.phone.utils.DateUtils2;
import com.obdera.medfy.phone.utils.FilePathResolver;
import com.obdera.medfy.phone.utils.PregnancyUtils;
import com.obdera.medfy.phone.utils.ScreenshotHelper;
import com.obdera.medfy.phone.utils.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 帖子内容页
 */
@SuppressLint("NewApi")
public class ArticleActivity extends AppBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Each loader or request below is created on first use and then reused with fresh parameters;
	 * its paired MessageSink receives the result.
	 */
	private TopicLoader topicTask;
	private MessageSink topicCallback;

	private DelFavRequest cancelFollowTask;
	private MessageSink cancelFollowCallback;

	private PostLoader articleTask;
	private MessageSink replyListCallback;

	private AddFavRequest followTask;
	private MessageSink followCallback;

	private UploadImageReceiver uploadReceiver;

	/**
	 * Both ids come from the launch intent's replyItem in initData and are sent with every network
	 * and local-favorite call.
	 */
	private int topicId;
	private int formId;

	// showlist集合
	private ArrayList<ReplyItem> replies = new ArrayList<ReplyItem>();

	private Button replyButton;
	private Button backButton;
	private ImageView shareView;
	private ImageView secretView;
	private ImageView collectView;
	private LayoutInflater inflater;
	private View headerView;
	private View footerView;
	private TextView titleText;
	private TextView repliesCountText;
	private TextView nicknameText;
	private TextView viewsText;
	private LinearLayout answerLayout;
	private LinearLayout contentLayout;
	private LinearLayout footerLayout;
	private ImageView addImageView;
	private LinearLayout addImageLayout;
	private EditText replyEditText;
	private XListView listView;
	private SharePopupWindow sharePopupWindow;
	private FloorReplyAdapter replyAdapter;
	private HorizontalListView replyImageList;
	private ImageView coverView;

	// 发帖
	private Handler uploadHandler;
	private InputMethodManager inputMethodManager;
	/**
	 * Parcelable passed in the launch intent under "replyItem"; it must be present, because
	 * initData reads topicId and formId from it without a null check.
	 */
	ReplyItem launchItem;

	private KeyboardLayout keyboardLayout;
	private Context context;
	protected TopicContent topic;
	/**
	 * A page holding at least this many replies is taken to mean more pages may exist (see
	 * onRepliesLoaded).
	 */
	public final int pageSize = 20;
	private AnswerService answerService;
	private RelpyService replyService;
	private UserDbService userDbService;
	private DisplayImageOptions displayOptions;
	private ViewHelper.FadeInImageListener imageListener;
	String nickName;
	private String replyHint;
	/**
	 * 0 means the reply goes to the topic author; any other value is the floor number being
	 * answered. setReplyTarget sets it and postReply reads it later, and submitReply does not
	 * reset it.
	 */
	int refloor = 0;
	private int replyUid;
	private String replyText;
	private ReplyItem replyTarget;
	/**
	 * Passed as the first argument to PostSubmitter.submitPost.
	 */
	private long requestTag;
	private UploadImageAdapter imageAdapter;
	private Dialog imageDialog;
	private Dialog progressDialog;

	private LinkedList<String> localImagePaths = new LinkedList<String>();
	int replyCount;
	/**
	 * Index of the image tile the user last tapped; UploadImageReceiver removes that entry when
	 * the delete broadcast arrives.
	 */
	private int deletePosition = 0;
	private Uri cameraUri;
	/**
	 * Static, so every instance of this activity shares it. Code keeps a trailing empty
	 * AddUploadImage as its last entry and skips that entry when counting or uploading images, so
	 * 6 entries mean 5 real images. onDestroy clears it.
	 */
	public static ArrayList<AddUploadImage> uploadImages = new ArrayList<AddUploadImage>();
	/**
	 * Set while the add-image dialog or a picker is open, so resetReplyInput keeps the typed text
	 * when the keyboard hides; onActivityResult clears it.
	 */
	private boolean uploading;

	public ArticleActivity() {
		// what 0 carries a ResponseMessage. If it has no topic, the copy stored by answerService
		// is used instead. A topic with interests == 1 is recorded as a local favorite so later
		// collect taps unfollow it.
		topicCallback = new MessageSink() {
			@Override
			public void sendMessage(Message msg) {
				switch (msg.what) {
				case 0:
					ResponseMessage response = (ResponseMessage) msg.obj;
					topic = (TopicContent) response.getObj();
					if (topic == null) {
						topic = answerService.getTopicContent(topicId);
					} else if (topic != null) {
						if (topic.getVerify() == 1) {
							answerService.updateTui(topic);
						}
						if (topic.getInterests() == 1) {// 被关注
							userDbService.addFavorite(topicId, formId, PageExtra.getUid());
							collectView.setBackgroundResource(R.drawable.collected_bg);
						}
					}
					showTopicInfo();
					break;
				case -2:
					Toast.makeText(context, "获取数据异常", Toast.LENGTH_SHORT).show();
					break;
				case -1:
					Toast.makeText(context, "没有最新数据", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

		cancelFollowCallback = new MessageSink() {

			@Override
			public void sendMessage(Message msg) {
				// The progress dialog from cancelFollow is dismissed before any outcome is
				// handled, so it closes on failures too.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				switch (msg.what) {
				case 0:
					ResponseMessage response = (ResponseMessage) msg.obj;
					if (response.getStatus() == 1) {
						Toast.makeText(activity, "取消关注成功", Toast.LENGTH_SHORT).show();
						collectView.setBackgroundResource(R.drawable.nvren_collect_button);
						// The local favorites table is what onClick consults to choose between
						// follow and cancelFollow, so it must be updated together with the icon.
						userDbService.removeFavorite(topicId, formId, PageExtra.getUid());
					} else {
						Toast.makeText(activity, "取消关注失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case -2:
					Toast.makeText(activity, "取消关注失败", Toast.LENGTH_SHORT).show();
					break;
				case -1:
					Toast.makeText(activity, "取消关注失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

		followCallback = new MessageSink() {
			@Override
			public void sendMessage(Message msg) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				switch (msg.what) {
				case 0:
					ResponseMessage response = (ResponseMessage) msg.obj;
					int status = response.getStatus();
					// Only status 1 writes the local favorite; status 2 (already followed on the
					// server) changes the icon alone.
					if (status == 1) {
						collectView.setBackgroundResource(R.drawable.collected_bg);
						Toast.makeText(activity, "关注成功", Toast.LENGTH_SHORT).show();
						userDbService.addFavorite(topicId, formId, PageExtra.getUid());
					} else if (status == 2) {
						collectView.setBackgroundResource(R.drawable.collected_bg);
						Toast.makeText(activity, "已经关注过了", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "关注失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case -2:
					Toast.makeText(activity, "关注失败", Toast.LENGTH_SHORT).show();
					break;
				case -1:
					Toast.makeText(activity, "关注失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

		replyListCallback = new MessageSink() {

			@Override
			public void sendMessage(Message msg) {
				// arg1 111 marks a pull-to-refresh and anything else a load-more. The matching
				// spinner is stopped before the result is examined, so it stops on errors as well.
				if (111 == msg.arg1) {
					listView.setFootHintViewVisi(View.VISIBLE);
					listView.stopRefresh();
				} else {
					listView.stopLoadMore();
				}
				switch (msg.what) {
				case 0:
					onRepliesLoaded(msg);
					break;
				case -2:
					Toast.makeText(context, "获取数据异常", Toast.LENGTH_SHORT).show();
					break;
				case -1:
					Toast.makeText(context, "没有最新数据", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// loadTopicAndReplies below uses context and listView, so the init hooks that set them
		// must have run by the time super.onCreate returns.
		super.onCreate(savedInstanceState);
		uploadReceiver = new UploadImageReceiver();
		IntentFilter filter = new IntentFilter();
		// The same action string is matched in UploadImageReceiver; the receiver is unregistered
		// in onDestroy.
		filter.addAction("com.obdera.med.safe.delete.uploadimage");
		registerReceiver(uploadReceiver, filter);
		loadTopicAndReplies();
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.nvren_artical);
	}

	@Override
	protected void initData() {
		context = this;
		replyService = new RelpyService(context);
		answerService = new AnswerService(context);
		userDbService = new UserDbService(context);

		imageDialog = new AlertDialog.Builder(this).create();
		sharePopupWindow = new SharePopupWindow(this, null);

		displayOptions = ViewHelper.createDisplayOptions(R.drawable.nvren_bufferpicture_big);
		imageListener = new ViewHelper.FadeInImageListener();

		launchItem = this.getIntent().getParcelableExtra("replyItem");
		topicId = launchItem.getTopicId();
		formId = launchItem.getFormId();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initViews() {

		backButton = (Button) findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.titleTextView);
		titleText.setText("");

		inflater = LayoutInflater.from(this);
		headerView = inflater.from(context).inflate(R.layout.nvren_wj_artical_head, null);
		repliesCountText = (TextView) headerView.findViewById(R.id.repcounts);
		nicknameText = (TextView) headerView.findViewById(R.id.nickname);
		viewsText = (TextView) headerView.findViewById(R.id.views);
		answerLayout = (LinearLayout) headerView.findViewById(R.id.answer_tv);
		contentLayout = (LinearLayout) headerView.findViewById(R.id.content_layout);
		shareView = (ImageView) findViewById(R.id.share_tv);
		shareView.setOnClickListener(this);
		secretView = (ImageView) findViewById(R.id.secret_tv);
		collectView = (ImageView) findViewById(R.id.collect_tv);
		secretView.setOnClickListener(this);
		// The initial icon comes from the local favorites table; topicCallback may switch it to
		// collected once the server answers.
		boolean isCollected = userDbService.isFavorite(topicId, PageExtra.getUid());
		collectView.setOnClickListener(this);
		if (isCollected) {
			collectView.setBackgroundResource(R.drawable.collected_bg);
		} else {
			collectView.setBackgroundResource(R.drawable.nvren_collect_button);
		}

		listView = (XListView) findViewById(R.id.listview_replies);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.addHeaderView(headerView);
		// Created with an empty author name; refreshReplyAdapter later passes the real topic
		// author through setData.
		replyAdapter = new FloorReplyAdapter(ArticleActivity.this, R.layout.nvren_reply_list_item, replies,"");
		listView.setBackgroundColor(Color.WHITE);
		listView.setPullLoadEnable(true);
		listView.setAdapter(replyAdapter);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(this);
		listView.showProgressTitle();
		listView.setFootHintViewVisi(View.GONE);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh always restarts at offset 0, tagged 111, so onRepliesLoaded replaces the
				// list.
				loadReplies(0, 111);
			}

			@Override
			public void onLoadMore() {
				// Load-more uses the current list size as the offset, tagged 222. Pending local
				// rows added by addReply are part of that size.
				loadReplies(replies.size(), 222);
			}
		});

		footerView = inflater.from(context).inflate(R.layout.nvren_artical_footer, null);
		footerLayout = (LinearLayout) findViewById(R.id.artical_footer);
		footerLayout.addView(footerView);
		replyButton = (Button) footerView.findViewById(R.id.artical_reply);
		replyButton.setOnClickListener(this);
		replyImageList = (HorizontalListView) footerView.findViewById(R.id.reply_listview);
		// Seeds the shared list with the trailing empty entry that the image code expects to find
		// last.
		uploadImages.add(new AddUploadImage());
		replyImageList.setVisibility(View.GONE);
		imageAdapter = new UploadImageAdapter(uploadImages, null, activity, 1);
		replyImageList.setAdapter(imageAdapter);
		addImageView = (ImageView) footerView.findViewById(R.id.addimg);
		addImageView.setOnClickListener(this);
		replyEditText = (EditText) footerView.findViewById(R.id.replytext);
		addImageLayout = (LinearLayout) footerView.findViewById(R.id.addimg_layou);
		addImageLayout.setOnClickListener(this);
		replyEditText.setFocusable(true);
		replyEditText.setFocusableInTouchMode(true);
		replyEditText.requestFocus();
		coverView = (ImageView) findViewById(R.id.imgcover);
		keyboardLayout = (KeyboardLayout) findViewById(R.id.all_artical);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Enter while the compose cover is showing closes compose mode the same way tapping the
		// cover does.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (coverView.getVisibility() == View.VISIBLE) {
				inputMethodManager.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
				coverView.setVisibility(View.GONE);
				resetReplyInput();
				imageAdapter.notifyDataSetChanged();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the share popup if it is open; otherwise it finishes the activity.
			// Both paths consume the event.
			if (sharePopupWindow.isShowing()) {
				sharePopupWindow.dismiss();
				return true;
			} else {
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void loadTopicAndReplies() {
		// The topic and the first reply page are requested independently, so either callback may
		// arrive first.
		loadTopic();
		loadReplies(0, 111);
	}

	@Override
	protected void initListeners() {

		answerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens PostActivity for the same forum, passing formId as a string and an empty
				// forum title.
				Intent intent = new Intent(activity, PostActivity.class);
				intent.putExtra("forumid", String.valueOf(formId));
				intent.putExtra("forumtitle", "");
				activity.startActivity(intent);
			}
		});

		coverView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (coverView.getVisibility() == View.VISIBLE) {
					inputMethodManager.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
					coverView.setVisibility(View.GONE);
					resetReplyInput();
					imageAdapter.notifyDataSetChanged();
				}
			}
		});

		replyImageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the position is recorded here; the entry is removed later by
				// UploadImageReceiver, once the confirm dialog sends the delete broadcast.
				deletePosition = position;
				DeleteMenstrualCycleView deleteMenstrualCycleView = new DeleteMenstrualCycleView(
						ArticleActivity.this, null, uploadImages, position);
				DialogTishi.showDialog(ArticleActivity.this, deleteMenstrualCycleView, "移除这张照片");
			}
		});

		replyEditText.setOnClickListener(this);

		keyboardLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case -2:
					// For KeyboardLayout state -2 with the cover showing, compose mode is closed
					// and the input is reset, as on a cover tap.
					if (coverView.getVisibility() == View.VISIBLE) {
						hideKeyboard();
						coverView.setVisibility(View.GONE);
						resetReplyInput();
					}
					break;
				}
			}
		});

	}

	/**
	 * 重置回复输入框
	 */
	private void resetReplyInput() {
		// The hint and target are reset only when the box is empty and no image pick is in
		// progress, so typed text survives the keyboard closing.
		if (!uploading && !StringUtils.isNotEmpty(replyEditText.getText().toString())) {
			replyEditText.setText("");
			replyEditText.setHint("我也说一句");
			replyTarget = null;
		}
		// Fewer than 2 entries means no real image is attached, so the list is rebuilt to the
		// single empty entry. Attached images are kept otherwise.
		if (uploadImages.size() < 2) {
			uploadImages.clear();
			localImagePaths.clear();
			replyImageList.setVisibility(View.GONE);
			uploadImages.add(new AddUploadImage());
		}
	}

	@Override
	protected void initEvents() {
		initHandler();
	}

	/** 获取服务器当前时间后上传图片 */
	private final static int UPLOAD_GETTIME = 5;
	/** 上传 */
	private final static int UPLOAD = 3;
	ReplyItem newReply;
	
	private String uploadedImageUrl = "";

	private void initHandler() {
		uploadHandler = new Handler() {
			private ImageUploadTask uploadTask;

			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				Map<String, String> map;
				switch (what) {
				// Reached after the server-time request. msg.obj holds the server time, or is null
				// when that request failed or returned nothing, in which case local time is used.
				// The same time string goes into both "time" and the securecode hash, so they must
				// match.
				case UPLOAD_GETTIME:
					String timeString;
					if (msg.obj != null) {
						timeString = (String) msg.obj;
					} else {
						timeString = DateUtils.format(new Date());
					}
					map = new HashMap<String, String>();
					map.put("origin", "FAQ");
					map.put("time", timeString);
					// securecode is the middle 16 hex characters of the MD5 of the salt constant
					// followed by the time string (see md5Hex).
					map.put("securecode", md5Hex("YOUR_SECURE_SALT" + timeString, 16));
					if (localImagePaths == null && localImagePaths.size() == 0) {
						// 没图发帖子
					} else {
						boolean isImgpic = true;
						int isPos = 1;
						// Each existing file must be under 5 * 1024 * 1024 = 5,242,880 bytes.
						// Paths whose file is missing are not checked. The first oversized file
						// stops the loop, and its 1-based index is shown: for example, a 6 MB
						// third image gives "第3图片过大".
						for (int i = 0; i < localImagePaths.size(); i++) {
							File file = new File(localImagePaths.get(i));
							if (file.exists()) {
								if (file.length() < 5 * 1024 * 1024) {
								} else {
									isImgpic = false;
									isPos = i + 1;
									break;
								}
							}
						}
						if (isImgpic) {
							String userId = PageExtra.getUid();
							// The task gets its own copy of the path list, so clearing
							// localImagePaths on the next submit cannot change the paths being
							// uploaded.
							uploadTask = new ImageUploadTask(ArticleActivity.this, uploadHandler, new LinkedList<String>(localImagePaths), userId);
							uploadTask.execute(map);
						} else {
							Toast.makeText(ArticleActivity.this, "第" + isPos + "图片过大，请换张图片", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case UPLOAD:
					String url = (String) msg.obj;
					// A result containing "http" is taken as the uploaded image address, and it is
					// stored for postReply to append to the content. Any other result only shows a
					// toast, and the pending row stays in the list.
					if (url.contains("http")) {
						uploadedImageUrl = url;
						postReply(replyText);
					} else {
						Toast.makeText(ArticleActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 4:
					String msgString = (String) msg.obj;
					Toast.makeText(ArticleActivity.this, msgString, Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	protected void onViewsReady() {
	}

	private void loadTopic() {
		if (NetworkUtils.isConnected(context)) {
			if (topicTask == null) {
				topicTask = new TopicLoader(topicId, topicCallback);
			} else {
				topicTask.setTopicId(topicId);
			}
			// The topic is fetched only while none is loaded. Without a network nothing happens
			// and no message is shown.
			if (topic == null) {
				topicTask.loadTopic();
			}
		}
	}

	private void loadReplies(int offset, int actionType) {
		if (!NetworkUtils.isConnected(context)) {
			// Offline, the spinner matching the action (111 refresh, else load-more) is stopped,
			// so the list does not stay in a loading state.
			if (actionType == 111) {
				listView.stopRefresh();
			} else {
				listView.stopLoadMore();
			}
			new ToastView().toast((Activity) context, R.drawable.nvren_pop_alert_btn, "无网络，请检查您的网络");
		} else {
			if (articleTask == null) {
				articleTask = new PostLoader(topicId, offset, actionType, context, replyListCallback);
			} else {
				articleTask.setParams(topicId, offset, actionType);
			}
			articleTask.loadPosts();
		}
	}

	/**
	 * 0 targets the topic author, using the current user's PageExtra.getIdCard() as the stored
	 * nickname. Any other value targets replyTarget, whose floor string must parse as an int.
	 * Floor 7 gives the hint "回复#7楼:".
	 */
	private void setReplyTarget(int openFlag) {
		if (openFlag == 0) {
			refloor = 0;
			replyHint = "回复#楼主:";
			nickName = PageExtra.getIdCard();
		} else {
			refloor = Integer.valueOf(replyTarget.getFloor());
			replyUid = replyTarget.getUid();
			nickName = replyTarget.getNickName();
			replyHint = "回复#" + refloor + "楼:";
		}
		// The hint changes only when the box is empty, so text already typed is not replaced.
		if (!StringUtils.isNotEmpty(replyEditText.getText().toString())) {
			replyEditText.setText("");
			replyEditText.setHint(replyHint);
		}
	}

	private void onRepliesLoaded(Message msg) {
		ResponseMessage response = (ResponseMessage) msg.obj;

		ArrayList<ReplyItem> replyList = (ArrayList<ReplyItem>) response.getObj();
		// A null list means the server had no more replies; the footer shows the end-of-data
		// state.
		if (replyList == null) {
			listView.setFootImg(View.VISIBLE, R.drawable.nvren_refresh_end);
			listView.setFootText("亲，已是最新数据");
		} else {
			replyCount = response.getNums();
			repliesCountText.setText(String.valueOf(response.getNums()));
			// A full page (20 or more items) leaves load-more open. For example, 13 items mark the
			// end of the data.
			if (replyList.size() >= pageSize) {
				listView.setFootImg(View.GONE, R.drawable.nvren_refresh_end);
				listView.setFootText("亲，上拉可以加载更多");
			} else {
				listView.setFootImg(View.VISIBLE, R.drawable.nvren_refresh_end);
				listView.setFootText("亲，已是最新数据");
			}
			// A refresh replaces the whole list, which also drops any pending rows added by
			// addReply.
			if (111 == msg.arg1) {
				// 刷新：把集合中的数据清空，重新加载
				replies.clear();
				replies.addAll(replyList);

			} else if (222 == msg.arg1) {
				// A load-more adds only items whose postId is not already shown, comparing each
				// new item against every existing one. This branch adds nothing while the list is
				// empty.
				List<ReplyItem> tempList = new ArrayList<ReplyItem>();
				if (replies.size() > 0) {
					for (int i = 0; i < replyList.size(); i++) {
						boolean con = false;
						// 判断如果是新得数据，就添加到tempList中，然后把tempList中的数据一起添加到集合中去。
						for (int j = 0; j < replies.size(); j++) {
							if (replyList.get(i).getPostId() == replies.get(j).getPostId()) {
								con = true;
								break;
							}
						}
						if (!con) {
							tempList.add(replyList.get(i));
						}
					}
					replies.addAll(tempList);
				}
			}
			refreshReplyAdapter();
		}
	}

	/**
	 * The topic author's nickname is passed so the adapter can tell the author's replies apart. It
	 * is null while the topic has not loaded yet.
	 */
	private void refreshReplyAdapter() {
		// 为了在适配器里显示楼主
		String authorName = null;
		if (topic != null) {
			authorName = topic.getNickname();
		}
		if (replyAdapter == null) {
			replyAdapter = new FloorReplyAdapter(context, R.layout.nvren_reply_list_item, replies, authorName);
			listView.setAdapter(replyAdapter);
		} else {
			replyAdapter.setData(replies, authorName);
			replyAdapter.notifyDataSetChanged();
		}
	}

	private void showTopicInfo() {
		// anonymous == 1 hides the real nickname behind a fixed label.
		if (topic.getAnonymous() == 1) {//匿名火星人
			nicknameText.setText("匿名火星人");
		} else {
			nicknameText.setText(topic.getNickname());
		}
		viewsText.setText(String.valueOf(topic.getViews()));
		// Set from the topic here and from response.getNums() in onRepliesLoaded, so whichever
		// callback arrives last decides the shown count.
		repliesCountText.setText(String.valueOf(topic.getPostCount()));
		// 加载服务中的图片And文字
		renderContent(topic);
	}

	/***
	 * 匹配字符中的图片
	 * 
	 * @param topic
	 */
	public void renderContent(TopicContent topic) {
		contentLayout.removeAllViews();
		final List<ImgUrl> iconUrlLists = topic.getaList();
		String strcontent = topic.getTopicContent();
		// Every <img ...> tag is matched, including tags that span lines, because of DOTALL.
		Pattern p = Pattern.compile("<img.+?>", Pattern.DOTALL);
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// 用占位符替换<img>标签，再按占位符拆分出文字段和图片位置
		String str = p.matcher(strcontent).replaceAll("==++**img");
		String[] temps = str.split("(?<===\\+\\+\\*\\*)img");
		if (temps != null && temps.length > 0) {
			int item = 0;
			for (int i = 0; i < temps.length; i++) {
				if (temps[i].contains("==++**")) {
					String conStr = temps[i];
					// A piece such as "A==++**" splits into "A" (text) and "++**" (an image slot).
					// Images are therefore matched to getaList() entries by order of appearance,
					// and item counts the entries used so far.
					String[] cons = conStr.split("==(?=\\+\\+\\*\\*$)");
					for (int j = 0; j < cons.length; j++) {
						if (cons[j].contains("++**") && iconUrlLists.size() > 0) {
							// Markers beyond the number of ImgUrl entries are skipped without
							// adding a view.
							if (item >= iconUrlLists.size()) {
								continue;
							}
							final ImgUrl img_url = iconUrlLists.get(item);
							String imgStr = null;
							ImageView img = new ImageView(this);
							contentLayout.addView(img);
							imgStr = img_url.getOrig_url();
							int ow = img_url.getOrig_w();
							int oh = img_url.getOrig_h();
							// The original-size URL and dimensions are preferred; when the
							// original URL is empty, the display URL, width and height are used
							// instead.
							if (!StringUtils.isNotEmpty(imgStr)) {
								ow = img_url.getImage_width();
								oh = img_url.getImage_height();
								imgStr = img_url.getImage_url().toString();
							}
							// 服务端返回的数据处理--已经删除的图片
							if (imgStr.equals("http://bbs.forum.example/images/no_image.gif")
									&& img_url.getImage_width() == 1) {// 已经删除
								img.setImageResource(R.drawable.delete);
							} else if (imgStr.equals("http://bbs.forum.example/site-contents/mobile/thumb/bbs.forum.example/bufferpicture_audit.png")) {// 审核
								ImageLoader.getInstance().displayImage(imgStr, img, displayOptions, imageListener);
							} else {
								// Full width, with height scaled by screenWidth / ow. For example,
								// a 600x400 image on a 1080-pixel-wide screen gets 400 * 1.8 = 720
								// pixels.
								img.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT, (int) (oh * ((float) width / (float) ow))));
								img.setAdjustViewBounds(true);
								img.setScaleType(ImageView.ScaleType.FIT_XY);
								ImageLoader.getInstance().displayImage(imgStr, img, displayOptions, imageListener);
							}
							// 查看大图
							img.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context, MagnifyImageActivity.class);
									// The whole ImgUrl is passed, so MagnifyImageActivity receives
									// every URL and size field.
									intent.putExtra("imgUrl", img_url);
									context.startActivity(intent);

								}
							});
							item++;
						} else {
							addTextSegment(cons[j]);
						}
					}
				} else {
					addTextSegment(temps[i]);

				}

			}

		}
	}

	private void addTextSegment(String txt) {
		TextView textView = new TextView(context);
		textView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT));
		textView.setTextSize(14);
		textView.setTextColor(Color.BLACK);
		// Each text piece is rendered as HTML; LinkMovementMethod makes its link spans clickable.
		textView.setText(Html.fromHtml(txt));
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		// 链接跳转
		CharSequence text = textView.getText();
		if (text instanceof Spannable) {
			int end = textView.length();
			Spannable sp = (Spannable) textView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			// The text is copied and every span is cleared, then each URLSpan range is re-marked
			// with OpenLinkSpan. Links thus open in OpenLinkActivity instead of the default URL
			// handler, and only link spans carry over to the rebuilt text.
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();// should clear old spans
			for (URLSpan url : urls) {
				OpenLinkSpan myURLSpan = new OpenLinkSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			textView.setText(style);
		}
		textView.setLineSpacing(10, 1.5F);
		contentLayout.addView(textView);
	}

	/**
	 * Click target for links in the topic text; it opens OpenLinkActivity with the address under
	 * the "url" key.
	 */
	public class OpenLinkSpan extends ClickableSpan {
		private String url;

		public OpenLinkSpan(String url) {
			super();
			this.url = url;

		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(context, OpenLinkActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	class UploadImageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The bounds check avoids an IndexOutOfBoundsException when deletePosition is stale,
			// for example after the list was rebuilt.
			if (intent.getAction().equals("com.obdera.med.safe.delete.uploadimage")
					&& deletePosition < uploadImages.size()) {
				uploadImages.remove(deletePosition);
				updateImageListVisibility();
				if (imageAdapter != null) {
					imageAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Returns the lowercase hex MD5 of message.getBytes(). len 16 returns only characters 8 to 23
	 * of the 32; any other len returns all 32.
	 */
	private String md5Hex(String message, int len) {
		StringBuffer hex = new StringBuffer();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(message.getBytes());
			byte[] bb = md.digest();
			for (int i = 0; i < bb.length; i++) {
				int value = bb[i];
				// Bytes are signed in Java, so negative values are shifted into 0..255 and values
				// below 16 get a leading zero. For example, byte -1 gives "ff" and byte 10 gives
				// "0a".
				if (value < 0)
					value = value + 256;
				if (value < 16)
					hex.append("0");
				hex.append(Integer.toHexString(value));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (len == 16) {
			return hex.toString().substring(8, 24);
		} else {
			return hex.toString();
		}
	}

	private void postReply(String replyText) {
		String postUrl = AppConfig.getBaseUrl() + "/interfaces/mobile.addTopicNew.php";
		Map<String, String> map = new HashMap<String, String>();
		String applyTime = DateUtils2.formatDate(new Date());
		// key is SignUtils.sign over the app key concatenated with applyTime, and applyTime is
		// sent alongside it.
		String key = SignUtils.sign(AppConfig.getPkey() + applyTime);
		/** 站点smid */
		map.put("siteid", SiteIds.siteId);
		map.put("SID", PageExtra.getSid());
		/** 接口act */
		map.put("act", "createpost");
		/** 用户编号 */
		map.put("uid", PageExtra.getUid());
		/** 存储 主题Id */
		map.put("topicid", String.valueOf(topicId));
		// Any uploaded image address is appended to the trimmed text and then cleared, so it
		// cannot be attached to the next reply.
		map.put("content", replyText.toString().trim() + uploadedImageUrl);
		uploadedImageUrl = "";
		/** 存储 ssouid */
		map.put("ssouid", MedfyPreferences.getInstance().getServerSsoUid());
		/** 存储 key **/
		map.put("key", key);
		/** 存储 applyTime **/
		map.put("applytime", applyTime);
		/** 存储 直接回复主帖 = 0 */
		if (refloor == 0) {
			map.put("refloor", refloor + "," + PageExtra.getUid());
		} else {
			map.put("refloor", refloor + "," + replyUid);
		}
		map.put("platform", "1");
		map.put("appversion", DeviceUtils2.getVersionName(this));

		PostSubmitter.submitPost(requestTag, postUrl, map, "utf-8", this, 2, 0);
	}

	/**
	 * 展示选择图片对话框
	 */
	public void showAddImageDialog() {
		// The custom layout is set on the window after show(), replacing the default content of
		// the AlertDialog created in initData.
		imageDialog.setCancelable(true);
		imageDialog.setCanceledOnTouchOutside(true);
		imageDialog.show();
		Window window = imageDialog.getWindow();
		window.setContentView(R.layout.nvren_addimg_layout);
		Button camera = (Button) window.findViewById(R.id.camer_Button);
		Button localImg = (Button) window.findViewById(R.id.localimg_Button);
		Button cancel = (Button) window.findViewById(R.id.cancel_Button);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCamera();
				imageDialog.cancel();
			}
		});
		localImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gallery pick goes through PicActivity with flag 4 and request code 300.
				// onActivityResult handles 300 in its default branch, which only closes the dialog
				// and updates visibility.
				Intent intent = new Intent(ArticleActivity.this, PicActivity.class);
				intent.putExtra("flag", 4);
				startActivityForResult(intent, 300);
				imageDialog.cancel();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imageDialog != null || imageDialog.isShowing()) {
					imageDialog.cancel();
				}
				updateImageListVisibility();
			}
		});
	}

	private void updateImageListVisibility() {
		int imgSize = 0;
		// Counts entries with a non-empty path, leaving out the last (empty) entry. For example,
		// [img, img, empty] gives 2 and shows the strip, while [empty] gives 0 and hides it.
		for (int i = 0; i < uploadImages.size() - 1; i++) {
			if (StringUtils.isNotEmpty(uploadImages.get(i).getPath())) {
				imgSize++;
			}
		}
		if (imgSize < 1) {
			replyImageList.setVisibility(View.GONE);
		} else {
			replyImageList.setVisibility(View.VISIBLE);
		}
	}

	/** 打开照相机 */
	private void openCamera() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// The camera writes to a timestamped JPEG at the root of external storage;
		// onActivityResult reads it back through cameraUri.
		cameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_contact_"
				+ String.valueOf(System.currentTimeMillis()) + ".jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showShort(this, "照相机开启失败");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			try {
				// A camera shot is accepted only while the list has fewer than 6 entries, that is,
				// at most 4 images plus the empty entry before this one.
				if (uploadImages != null && uploadImages.size() < 6) {
					ContentResolver cr = activity.getContentResolver();
					addImageFromUri(cameraUri, cr, 0);
					if (cameraUri != null && StringUtils.isNotEmpty(cameraUri.getPath())) {
						File cameraFile = new File(cameraUri.getPath());
						if (cameraFile.isFile()) {
							cameraFile.delete();
						}
						// break reaches the shared tail below (close the dialog, update
						// visibility, clear uploading). The return paths skip that tail, so
						// uploading stays true.
						break;
					}
				}
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		if (imageDialog != null || imageDialog.isShowing()) {
			imageDialog.cancel();
		}
		updateImageListVisibility();
		uploading = false;
	}

	private void addImageFromUri(Uri uri, ContentResolver cr, int flag) {
		String path = "";
		try {
			// On API 19 and above, flag 1 resolves the path through FilePathResolver. Every other
			// case reads the MediaStore DATA column for the uri.
			if (Build.VERSION.SDK_INT >= 19 && flag == 1) {
				path = FilePathResolver.getPath(activity, uri);
			} else {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = activity.managedQuery(uri, proj, null, null, null);
				int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				path = actualimagecursor.getString(actual_image_column_index);
			}
		} catch (Exception e) {
			String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
					+ AppConfig.getImagePath();
			path = dir + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
			File file = new File(path);
			if (!file.exists()) {
				try {
					file.createNewFile();// 创建文件
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			FileOutputStream fos = null;
			InputStream boundsIn = null;
			InputStream dataIn = null;
			try {
				fos = new FileOutputStream(file);
				int wh = activity.getWindowManager().getDefaultDisplay().getHeight();
				int ww = activity.getWindowManager().getDefaultDisplay().getWidth();
				Bitmap mBitmap = null;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				boundsIn = cr.openInputStream(uri);
				mBitmap = BitmapFactory.decodeStream(boundsIn, null, opts);
				// Sample size is the larger of ceil(height / screenHeight) and ceil(width /
				// screenWidth), but only when both exceed 1; otherwise 1. For example, a 4000-tall
				// by 2000-wide image on a 1920x1080 screen gives 3 and 2, so 3.
				int heightRatio = (int) Math.ceil(opts.outHeight / (float) wh);
				int widthRatio = (int) Math.ceil(opts.outWidth / (float) ww);
				if (heightRatio > 1 && widthRatio > 1) {
					if (heightRatio > widthRatio) {
						opts.inSampleSize = heightRatio;
					} else {
						opts.inSampleSize = widthRatio;
					}
				} else {
					opts.inSampleSize = 1;
				}
				opts.inJustDecodeBounds = false;
				// A second stream is opened because the bounds-only decode has already consumed
				// the first.
				dataIn = cr.openInputStream(uri);
				mBitmap = BitmapFactory.decodeStream(dataIn, null, opts);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(activity, "保存图片失败", Toast.LENGTH_SHORT).show();
				// On a failed decode or write, nothing is added to the list.
				return;
			} finally {
				StreamUtils.closeQuietly(fos);
				StreamUtils.closeQuietly(boundsIn);
				StreamUtils.closeQuietly(dataIn);
			}
		}
		if (uploadImages == null || uploadImages.size() < 1) {
			return;
		}
		// The trailing empty entry is removed, the new image is added, and a fresh empty entry is
		// appended, keeping the empty entry last.
		uploadImages.remove(uploadImages.size() - 1);
		AddUploadImage image = new AddUploadImage();
		// For flag 0, when the resolved path exists that file is used, and any file at the source
		// uri's path is deleted; otherwise the source uri and its path are stored.
		if (flag == 0) {
			if (new File(path).exists()) {
				image.setUri(Uri.fromFile(new File(path)));
				image.setPath(path);
				if (new File(uri.getPath()).isFile()) {
					new File(uri.getPath()).delete();
				}
			} else {
				image.setUri(uri);
				image.setPath(uri.getPath());
			}
		} else {
			image.setPath(path);
			image.setUri(uri);
		}
		uploadImages.add(image);
		uploadImages.add(new AddUploadImage());
		imageAdapter.notifyDataSetChanged();
	}

	public void cancelFollow() {
		if (!NetworkUtils.isConnected(activity)) {
			Toast.makeText(activity, "未连接网络", Toast.LENGTH_SHORT).show();
		} else {
			// The cancelable progress dialog is dismissed by cancelFollowCallback when the result
			// arrives.
			progressDialog = CircleProgressDialog.createLoadingDialog(activity, "正在取消关注，请稍候...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			if (cancelFollowTask == null) {
				cancelFollowTask = new DelFavRequest(topicId, cancelFollowCallback);
			} else {
				cancelFollowTask.setTopicId(topicId);
			}
			cancelFollowTask.send();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	public void follow() {
		if (!NetworkUtils.isConnected(activity)) {
			Toast.makeText(activity, "未连接网络", Toast.LENGTH_SHORT).show();
		} else {
			progressDialog = CircleProgressDialog.createLoadingDialog(activity, "正在关注，请稍候...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			if (followTask == null) {
				followTask = new AddFavRequest(topicId, followCallback);
			} else {
				followTask.setTopicId(topicId);
			}
			followTask.send();
		}
	}

	public void openAuthorPage() {
		if (!NetworkUtils.isConnected(activity)) {
			Toast.makeText(activity, "未连接网络", Toast.LENGTH_SHORT).show();
		} else {
			if (topic != null) {
				// ishide == 1 blocks the author page and shows a prompt instead.
				if (topic.getIshide() == 1) {
					new ToastView().toast(
							activity,
							R.drawable.pop_btn_prompt,
							"楼主的秘密深藏心里，多回帖才能打开他的心");
				} else {
					Intent intent = new Intent(activity, AboutOtherActivity.class);
					intent.putExtra("tab", 0);
					intent.putExtra("uid", topic.getUid());
					intent.putExtra("nickname", topic.getNickname());
					activity.startActivity(intent);
				}
			} else {
				// The author page needs the loaded topic for its uid and nickname.
				Toast.makeText(activity, "详情还没加载完，暂且不能操作，请稍后", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void hideKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			PregnancyUtils.hideKeyboard(this);
			this.finish();
			break;
		case R.id.addimg_layou:
		case R.id.addimg:
			// 6 entries means 5 images plus the empty entry, which matches the five-image limit in
			// the message.
			if (uploadImages.size() >= 6) {
				new ToastView().toast(activity, R.drawable.nvren_pop_alert_btn, "亲，一次最多上传5张图片");
			} else {
				// Set before hiding the keyboard, so the keyboard-hidden reset keeps the typed
				// text while an image is being picked.
				uploading = true;
				hideKeyboard();
				showAddImageDialog();
			}
			break;
		case R.id.replytext:
			coverView.setVisibility(View.VISIBLE);
			// Tapping the box with no floor chosen defaults to replying to the topic.
			if (replyTarget == null) {
				setReplyTarget(0);
				replyTarget = null;
			}
			break;
		case R.id.artical_reply:
			coverView.setVisibility(View.GONE);
			if (!NetworkUtils.isConnected(this)) {
				Toast.makeText(this, "无网络，请检查您的网络", Toast.LENGTH_SHORT).show();
			} else {
				submitReply();
			}
			break;
		case R.id.share_tv:
			// The screenshot is taken before ScreenShareActivity starts, while this screen is
			// still showing.
			ScreenshotHelper screenShot = new ScreenshotHelper();
			screenShot.capture(activity);
			Intent it=new Intent(activity,ScreenShareActivity.class);
			it.putExtra("code", 1);
			activity.startActivity(it);
			break;
		case R.id.secret_tv:
			openAuthorPage();
			break;
		case R.id.collect_tv:
			if (!PageExtra.isLogin()) {
				Toast.makeText(this, "你还没有登录，请登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("CLASS_EXTRA", WjArticleActivity.class);
				startActivity(intent);
			} else {
				// The local favorites table, not the icon, decides whether the tap follows or
				// unfollows.
				if (userDbService.isFavorite(topicId, PageExtra.getUid())) {
					cancelFollow();
				} else {
					follow();
				}
			}
			break;
		default:
			break;
		}
	}

	private void submitReply() {
		hideKeyboard();
		if (!PageExtra.isLogin()) {
			Toast.makeText(this, "你还没有登录，请登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
		} else {
			// The trimmed text is kept in replyText because postReply may run later, after the
			// image upload finishes.
			replyText = replyEditText.getText().toString().trim();
			if (StringUtils.isEmpty(replyText)) {
				Toast.makeText(ArticleActivity.this, "内容不能为空，请输入正文", Toast.LENGTH_SHORT).show();
			} else {
				List<AddUploadImage> tempImages = new ArrayList<AddUploadImage>();
				localImagePaths.clear();

				if (uploadImages.size() > 1) {
					// The last entry is the empty entry and is skipped; only entries with a path
					// are uploaded.
					for (int i = 0; i < uploadImages.size() - 1; i++) {
						String path = uploadImages.get(i).getPath();
						if (path != null && StringUtils.isNotEmpty(path)) {
							tempImages.add(uploadImages.get(i));
							localImagePaths.add(path);
						}
					}
				}
				// An empty entry is appended so that addReply's size() > 1 check means at least
				// one image is attached.
				tempImages.add(new AddUploadImage());
				
				ReplyItem replyItem = new ReplyItem();
				replyItem.setImages(tempImages);
				replyItem.setReplyContent(replyText);
				replyItem.setFloor(String.valueOf(refloor));
				replyItem.setNickName(nickName);
				addReply(replyItem);
				// Compose state is reset before any network call, while refloor, replyUid and
				// replyText are kept for postReply.
				uploadImages.clear();
				replyEditText.setText("");
				replyEditText.setHint("我也说一句");
				replyTarget = null;
				replyImageList.setVisibility(View.GONE);
				uploadImages.add(new AddUploadImage());
				Toast.makeText(ArticleActivity.this, "正在提交回复中...", Toast.LENGTH_SHORT).show();
				if (localImagePaths != null && !localImagePaths.isEmpty()) {
					String postUrl = AppConfig.getServiceTimeBaseUrl()
							+ "/pfaq/phone/getServerTime.shtm";
					// 封装请求
					StringRequest timeReq = new StringRequest(postUrl,
							new Response.Listener() {
								@Override
								public void onResponse(Object response) {
									String timeString = (String) response;
									if (StringUtils.isNotEmpty(timeString)) {
										Message message = uploadHandler
												.obtainMessage(UPLOAD_GETTIME);
										message.obj = timeString;
										uploadHandler.sendMessage(message);
									} else {
										// 获取服务器时间出错
										uploadHandler.sendEmptyMessage(UPLOAD_GETTIME);
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									uploadHandler.sendEmptyMessage(UPLOAD_GETTIME);
								}
							});
					BaseApplication.getInstance().addToRequestQueue(timeReq);
				} else {
					postReply(replyText);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		hideKeyboard();
		if (uploadReceiver != null) {
			// Pairs with registerReceiver in onCreate.
			unregisterReceiver(uploadReceiver);
		}
		// Clears the shared static list so the next instance starts from the single empty entry
		// added in initViews.
		uploadImages.clear();
		overridePendingTransition(R.anim.notchange, R.anim.push_bottom_out);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraws the image strip from uploadImages when the activity returns to the foreground.
		imageAdapter.notifyDataSetChanged();
	}

	// 回复
	private void addReply(ReplyItem replyItem) {
		String replyContent = replyItem.getReplyContent();
		List<String> urls = new ArrayList<String>();
		// These locals shadow the fields uploadImages, nickName and refloor; only the reply's own
		// values are used here.
		List<AddUploadImage> uploadImages = replyItem.getImages();
		String nickName = replyItem.getNickName();
		int refloor = Integer.valueOf(replyItem.getFloor());
		// 发布内容不能为空
		if (!StringUtils.isEmpty(replyContent)) {
			newReply = null;
			newReply = new ReplyItem();
			// 发帖状态
			newReply.setPostId(100);
			if (uploadImages.size() > 1) {
				newReply.setImages(uploadImages);
			}
			if (refloor == 0) {
				newReply.setNickName(PageExtra.getIdCard());
				// A quote line is put before the text: for example, a reply to floor 7 by nick "a"
				// is prefixed with "回复#7楼a的帖子".
				replyContent = "<p class='refloor'>回复#楼主" + (topic != null ? topic.getNickname() : "") + "的帖子</p>" + replyContent;
			} else {
				newReply.setNickName(nickName);
				replyContent = "<p class='refloor'>回复#" + refloor + "楼" + nickName + "的帖子</p>" + replyContent;
			}
			newReply.setReplyContent(replyContent);
			// 楼层数
			newReply.setFloor(String.valueOf(replyCount + 1));
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			String time = formatter.format(curDate);
			newReply.setAddTime(time);
			// Shown at the top of the list until a refresh replaces it with server data.
			replies.add(0, newReply);
			if (replyAdapter != null)
				replyAdapter.notifyDataSetChanged();

			replyCount++;
			repliesCountText.setText(String.valueOf(replyCount));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The first two list positions are header rows, so reply i sits at position i + 2:
		// position 2 maps to replies.get(0). Positions past the last reply are ignored.
		if (replies == null || replies.size() == 0 || position < 2 || position > replies.size() + 1) {
			return;
		} else {
			ReplyItem reply = replies.get(position - 2);
			if (reply.getPostId() == 100) {
				new ToastView().toast((Activity) context,
						R.drawable.pop_btn_prompt, "处理回帖中，下拉刷新可查看状态...");
			} else {
				coverView.setVisibility(View.VISIBLE);
				replyTarget = reply;
				setReplyTarget(1);
				showKeyboard();
			}
		}
	}
	private   void   showKeyboard()   { 
		
	// Shows the keyboard on the reply box and also toggles the soft input in forced mode.
	inputMethodManager.showSoftInput(replyEditText,   InputMethodManager.SHOW_FORCED); 
	inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_NOT_ALWAYS); 
	
	} 
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, an open compose cover is closed and the keyboard is
		// hidden.
		if(coverView.getVisibility()==View.VISIBLE){
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
			coverView.setVisibility(View.GONE);
		} }
	

}
