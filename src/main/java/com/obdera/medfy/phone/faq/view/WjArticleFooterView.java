/*
 * Runs the reply bar under an article: a text box, an add-image button, a horizontal strip of
 * picked images and a send button, all inflated into the root view that getView returns. Picked
 * images live in the static list lists, which the code keeps ending in an empty AddUploadImage
 * that stands for the add slot, so real images sit before the last index. Sending builds a
 * ReplyItem for the host's FragmentUpdater and resets the bar. It then either posts the text at
 * once or first fetches server time, uploads the images through ImageUploadTask and posts the text
 * with the returned URLs once handler hears back. Camera results reach this class only through its
 * public onActivityResult, which the host activity has to call, and onRestart and onDestroy
 * likewise refresh and clean up the shared list.
 */
package com.obdera.medfy.phone.faq.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StreamUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.ui.widget.HorizontalListView;
import com.obdera.medfy.phone.faq.adapter.UploadImageAdapter;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.entity.AddUploadImage;
import com.obdera.medfy.phone.faq.entity.ReplyItem;
import com.obdera.medfy.phone.faq.favorite.ImageUploadTask;
import com.obdera.medfy.phone.faq.favorite.PostSubmitter;
import com.obdera.medfy.phone.faq.ui.PicActivity;
import com.obdera.medfy.phone.faq.ui.WjArticleActivity;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.utils.AppConfig;
import com.obdera.medfy.phone.utils.FilePathResolver;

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

/**
 * 文章尾部回复View类
 */
public class WjArticleFooterView implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request code for the camera intent; onActivityResult has a case only for this code, and any
     * other code goes straight to its shared tail.
     */
    private static final int CROP_FROM_CAMERA = 2;//从相机转换
    /**
     * Static, so one list is shared by every instance and by the DeleteMenstrualCycleView built in
     * onItemClick. initView appends the placeholder without clearing, which is why onDestroy
     * clears it.
     */
    public static ArrayList<AddUploadImage> lists = new ArrayList<AddUploadImage>();//添加上传图片
    /**
     * Message codes for handler; the IMAGESUCCESS and IMAGEERROR cases cast msg.obj to String,
     * while SYNTIME accepts a null obj.
     */
    private static final int IMAGESUCCESS = 3;
    private static final int IMAGEERROR = 4;
    private static final int SYNTIME = 5;
    /**
     * Local paths of the images in the reply being sent. replyContent fills it and the SYNTIME
     * case reads it. It is cleared on submit or on any upload failure, so a later reply does not
     * resend them.
     */
    private LinkedList<String> paths = new LinkedList<String>();
    private static String token = "";
    private HorizontalListView replyListView;//图片列表
    /**
     * Upload response text appended verbatim to the posted content; reset to empty after each
     * submit.
     */
    private String imgUrls = "";
    private String content;
    private String nickname;
    private ImageView addimg;//添加图片
    private Button reply_btn;//回复按钮
    private EditText replytext; //回复内容输入框
    private InputMethodManager imm;
    private TopicItem topicItem;
    /**
     * topicid, floor and uid name the reply target; floor "0" means the topic starter, and floor
     * must parse as an integer for uploadContent.
     */
    private int topicid;
    private String floor;
    private int uid;
    private View rootView;
    private Activity mContext;
    private LinearLayout addimg_layou;
    private UploadImageAdapter adapter;
    WjArticleActivity.FragmentUpdater operationTopics;
    /**
     * True while the add-image flow is open, so setViews keeps the current reply target;
     * onActivityResult sets it back to false at the end of its tail.
     */
    private boolean isAdd = false;
    /**
     * 弹出框
     */
    private AlertDialog choiceDialog;

    /**
     * Hint text built by initData for the current target.
     */
    private String textFloor;
    /**
     * Floor being replied to; null means the reply goes to the topic starter.
     */
    private ReplyItem item;
    /**
     * File Uri the camera writes to, kept across the activity round trip so onActivityResult can
     * read it.
     */
    private Uri mImageCaptureUri;
    /**
     * Position tapped in the strip, read later by deleteImg.
     */
    private int currentPosition;
    // 上传图片
    private Handler handler;
    private String nickName;
    /**
     * Trimmed text kept in a field because, when images are attached, it is posted later from the
     * handler.
     */
    private String myContent;
    private long addtime;

    /**
     * mContext must be an Activity, since it is cast here and later used for
     * startActivityForResult and the window manager. initView runs before setListener because the
     * listeners go on its views. setListener also creates handler, so handler exists once
     * construction ends.
     */
    public WjArticleFooterView(Context mContext, TopicItem topicItem, WjArticleActivity.FragmentUpdater operationTopics) {
        this.mContext = (Activity) mContext;
        this.operationTopics = operationTopics;
        topicid = topicItem.getTopicId();
        floor = "0";
        uid = topicItem.getUid();
        nickName = PageExtra.getIdCard();
        updateTopic(topicItem);
        initView();
        setListener();
    }

    /**
     * Remembers the tapped position for deleteImg and opens the removal prompt with the shared
     * list and that position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        currentPosition = position;
        // 删除
        DeleteMenstrualCycleView cycleView = new DeleteMenstrualCycleView(
                mContext, null, lists, position);
        DialogTishi.showDialog(mContext, cycleView, "移除这张照片");
    }

    /**
     * 删除图片
     */
    public void deleteImg() {
        // Ignores stale positions, e.g. a position of 3 after the list shrank to three entries.
        // After a removal, setPicture hides the strip when no entry with a path remains.
        if (currentPosition < lists.size()) {
            lists.remove(currentPosition);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            setPicture();
        }
    }

    /**
     * 初始化常规信息
     */
    private void initData(int num) {
        // 0 targets the topic starter; any other value targets item's floor, so item must be
        // non-null then. For floor "3" the hint becomes 回复#3楼:.
        if (num == 0) {
            topicid = topicItem.getTopicId();
            floor = "0";
            uid = topicItem.getUid();
            textFloor = "回复#楼主:";
            nickName = PageExtra.getIdCard();
        } else {
            topicid = item.getTopicId();
            floor = item.getFloor();
            uid = item.getUid();
            nickName = item.getNickName();
            textFloor = "回复#" + floor + "楼:";
        }
        // Only an empty box gets the new hint, so text already typed is kept when the target
        // changes.
        if (!StringUtils.isNotEmpty(replytext.getText().toString())) {
            replytext.setText("");
            replytext.setHint(textFloor);
        }
    }

    /**
     * 更新主帖信息
     */
    public void updateTopic(TopicItem topicItem) {
        this.topicItem = topicItem;
    }

    /**
     * Leaves the list as a single placeholder, the box empty and the target unset.
     */
    public void clear() {
        lists.clear();
        paths.clear();
        replytext.setText("");
        replytext.setHint("我也说一句");
        item = null;
        replyListView.setVisibility(View.GONE);
        lists.add(new AddUploadImage());
    }

    /**
     * 更新回复信息
     */
    public void updateData(ReplyItem item) {
        // Switches the reply target to this floor, shows the activity's cover image and raises the
        // keyboard.
        this.item = item;
        initData(1);
        WjArticleActivity.coverImage.setVisibility(View.VISIBLE);
        showSoftInput();
    }

    public void setViews() {
        // Skipped while an image is being added, so returning from the chooser does not drop a
        // chosen floor; also skipped when text is typed.
        if (!isAdd && !StringUtils.isNotEmpty(replytext.getText().toString())) {
            replytext.setText("");
            replytext.setHint("我也说一句");
            item = null;
        }
        // Fewer than two entries means no real image, only the placeholder or nothing. The list is
        // rebuilt as one placeholder and the strip is hidden.
        if (lists.size() < 2) {
            lists.clear();
            paths.clear();
            replyListView.setVisibility(View.GONE);
            lists.add(new AddUploadImage());
        }
    }

    /**
     * 返回回复View
     */
    public View getView() {
        return rootView;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Inflated with a null parent, so the view is not attached anywhere here.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.nvren_artical_footer, null);
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        reply_btn = (Button) rootView.findViewById(R.id.artical_reply);
        addimg_layou = (LinearLayout) rootView.findViewById(R.id.addimg_layou);
        replytext = (EditText) rootView.findViewById(R.id.replytext);

        addimg = (ImageView) rootView.findViewById(R.id.addimg);
        // 图片显示
        replyListView = (HorizontalListView) rootView.findViewById(R.id.reply_listview);
        // Seeds the add slot; the strip stays hidden until setPicture finds a real image.
        lists.add(new AddUploadImage());
        replyListView.setVisibility(View.GONE);
        adapter = new UploadImageAdapter(lists, null, mContext, 1);
        replyListView.setAdapter(adapter);
        // Created once here and reused by every showEditDialog call.
        choiceDialog = new AlertDialog.Builder(mContext).create();

        replytext.setFocusable(true);
        replytext.setFocusableInTouchMode(true);
        replytext.requestFocus();
    }

    public View getEditTextView() {
        return replytext;
    }

    private void showSoftInput() {
        imm.showSoftInput(replytext, InputMethodManager.SHOW_FORCED);// 调起软键盘
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 关闭软键盘
     */
    public void closeInputMethodManager() {
        imm.hideSoftInputFromWindow(replytext.getWindowToken(), 0);
    }

    /**
     * 添加监听事件
     */
    private void setListener() {
        replytext.setOnClickListener(this);
        addimg.setOnClickListener(this);
        addimg_layou.setOnClickListener(this);
        reply_btn.setOnClickListener(this);
        replyListView.setOnItemClickListener(this);
        // handleMessage builds handler, which has to exist before any reply is sent because the
        // Volley callbacks post to it.
        handleMessage();
    }

    /**
     * 控件事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addimg_layou:
            case R.id.addimg:
                // 为了避免照片过多，占用空间过大，我们只允许每次回复最多上传5张照片
                if (lists.size() >= 6) {
                    new ToastView().toast(mContext,
                            R.drawable.nvren_pop_alert_btn, "亲，一次最多上传5张图片");
                    return;
                }
                // Marks the add flow and hides the keyboard before the chooser opens.
                isAdd = true;
                closeInputMethodManager();
                showEditDialog();
                break;
            case R.id.replytext:
                WjArticleActivity.coverImage.setVisibility(View.VISIBLE);
                // Tapping the box with no floor chosen targets the topic starter.
                if (item == null) {
                    initData(0);
                    item = null;
                }
                break;
            case R.id.artical_reply:
                // Network is checked before the cover is hidden and before any reply state is
                // reset.
                if (!NetworkUtils.isConnected(mContext)) {
                    Toast.makeText(mContext, "无网络，请检查您的网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                WjArticleActivity.coverImage.setVisibility(View.GONE);
                replyContent();
                break;
        }
    }

    /**
     * 回复
     */
    private void replyContent() {
        // When not logged in, the user is sent to LoginActivity with WjArticleActivity's class as
        // CLASS_EXTRA, and the typed text stays in the box.
        closeInputMethodManager();
        if (!PageExtra.isLogin()) {
            Toast.makeText(mContext, "你还没有登录，请登录", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("CLASS_EXTRA", WjArticleActivity.class);
            mContext.startActivity(intent);
        } else {
            myContent = replytext.getText().toString().trim();
            if (StringUtils.isEmpty(myContent)) {
                Toast.makeText(mContext, "内容不能为空，请输入正文", Toast.LENGTH_SHORT).show();
            } else {
                ArrayList<AddUploadImage> sub = new ArrayList<AddUploadImage>();
                // The loop stops before the last index to skip the placeholder, and entries with
                // no path are left out of both sub and paths. For [a, b, placeholder], both a and
                // b are copied.
                if (lists.size() > 1) {
                    for (int i = 0; i < lists.size() - 1; i++) {
                        String path = lists.get(i).getPath();
                        if (path != null && StringUtils.isNotEmpty(path)) {
                            sub.add(lists.get(i));
                            paths.add(path);
                        }
                    }
                }
                // sub gets its own trailing placeholder, in the same layout as lists.
                sub.add(new AddUploadImage());

                ReplyItem newReply = new ReplyItem();
                newReply.setImages(sub);
                newReply.setReplyContent(myContent);
                newReply.setFloor(floor);
                newReply.setNickName(nickName);
                // The host receives the reply before any network call; none of the failure paths
                // below touches it again.
                operationTopics.update(newReply);

                Toast.makeText(mContext, "正在提交回复中...", Toast.LENGTH_SHORT).show();
                // The bar is reset now, but topicid, floor and uid keep their values, and
                // uploadContent reads them when it actually posts.
                lists.clear();
                replytext.setText("");
                replytext.setHint("我也说一句");
                item = null;
                replyListView.setVisibility(View.GONE);
                lists.add(new AddUploadImage());

                // With images, posting waits for server time and the upload. An empty or failed
                // time response still sends SYNTIME with no obj, so the handler falls back to the
                // device clock. Without images, the text is posted at once.
                if (paths != null && paths.size() > 0) {
                    // 如果服务器时间返回空，则获取系统当前时间
                    String timeFlags = AppConfig.getServiceTimeBaseUrl()
                            + "/pfaq/phone/getServerTime.shtm";
                    StringRequest jsonObjectRequest = new StringRequest(timeFlags,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    if (StringUtils.isNotEmpty(response)) {
                                        Message msg = handler.obtainMessage(SYNTIME);
                                        msg.obj = response;
                                        handler.sendMessage(msg);
                                    } else {
                                        handler.sendEmptyMessage(SYNTIME);
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            handler.sendEmptyMessage(SYNTIME);
                        }
                    });
                    // The request goes onto the application's Volley queue; its callbacks only
                    // post to handler.
                    BaseApplication.getInstance().addToRequestQueue(jsonObjectRequest);
                } else {
                    uploadContent(myContent);
                }
            }
        }
    }

    private void uploadContent(String textContent) {
        // Posts the text, with imgUrls appended, as a new post on topicid.
        String url = ConfigManager.getInstance().getProperty("headUrl")
                + "/interfaces/mobile.addTopicNew.php";
        Map<String, String> params = new HashMap<String, String>();
        // The key signs the app key followed by the same time string sent as applytime, so both
        // come from this one format call.
        String time = DateUtils.format(new Date());
        String key = AppConfig.getPkey() + time;
        String md5Key = SignUtils.sign(key);
        params.put("siteid", SiteIds.siteId);
        params.put("SID", PageExtra.getSid());
        params.put("act", "createpost");
        params.put("uid", PageExtra.getLoginName());
        params.put("topicid", String.valueOf(topicid));
        params.put("content", textContent.toString().trim() + imgUrls);
        params.put("ssouid", MedfyPreferences.getInstance().getServerSsoUid());
        params.put("key", md5Key);
        params.put("token", PageExtra.getToken());
        params.put("applytime", time);

        // Both branches build the same value: floor and uid joined by a comma, e.g. floor "0" and
        // uid 57 give "0,57". Integer.valueOf throws if floor is not numeric.
        if (Integer.valueOf(floor) == 0) {
            // 第一个参数是回帖楼层，第二参数是回复楼里用户ID
            params.put("refloor", floor + "," + uid);
        } else {
            params.put("refloor", floor + "," + uid);
        }
        params.put("platform", "1");
        params.put("appversion", DeviceUtils2.getVersionName(mContext));

        // Cleared before submitting, so the next reply starts with no images or URLs.
        paths.clear();
        imgUrls = "";
        PostSubmitter.submitPost(addtime, url, params, "utf-8", mContext, 2, 0);
    }

    protected void handleMessage() {
        updateUI();
    }

    /**
     * 更新UI
     */
    private void updateUI() {
        // The no-argument Handler binds to the looper of the thread that runs the constructor, so
        // messages are handled on that thread.
        handler = new Handler() {
            private ImageUploadTask uploadImageTask;

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case SYNTIME:
                        // Uses the server time when the response had a body, else the device time
                        // in DateUtils format.
                        String timeFlags = "";
                        if (msg.obj != null) {
                            timeFlags = (String) msg.obj;
                        } else {
                            timeFlags = DateUtils.format(new Date());
                        }
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("origin", "FAQ");
                        map.put("time", timeFlags);
                        // securecode is the middle 16 hex digits of the MD5 of the fixed prefix
                        // followed by the same time string sent as time.
                        String code = "1813FAQ" + timeFlags;
                        map.put("securecode", md5(code, 16));
                        if (null != paths || paths.size() != 0) {
                            boolean isCanUpload = true;
                            int unUploadPos = 0;
                            // Only files that exist are size-checked; at 5 * 1024 * 1024 = 5242880
                            // bytes or more, the loop stops. unUploadPos is 1-based, so a
                            // too-large second image gives 第2图片过大.
                            for (int i = 0; i < paths.size(); i++) {
                                File file = new File(paths.get(i));
                                if (file.exists()) {
                                    // 限制图片大小
                                    if (file.length() >= 5 * 1024 * 1024) {
                                        isCanUpload = false;
                                        unUploadPos = i + 1;
                                        break;
                                    }
                                }
                            }

                            if (isCanUpload) {
                                // The upload task gets handler, paths and the login uid, and runs
                                // with map (origin, time, securecode) as its argument.
                                String uid = PageExtra.getUid();
                                uploadImageTask = new ImageUploadTask(mContext,
                                        handler, paths, uid);
                                uploadImageTask.execute(map);
                            } else {
                                paths.clear();
                                Toast.makeText(mContext,
                                        "第" + unUploadPos + "图片过大，请换张图片",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case IMAGESUCCESS:
                        String response = (String) msg.obj;
                        // Any response containing http counts as success, and the whole response
                        // is appended to the post content.
                        if (response.contains("http")) {
                            imgUrls = response;
                            uploadContent(myContent);
                        } else {
                            paths.clear();
                            Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case IMAGEERROR:
                        // Upload error: nothing is posted, and the message in obj is shown as is.
                        paths.clear();
                        String result = (String) msg.obj;
                        Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }

        };
    }

    /**
     * Builds lowercase hex, padding single-digit bytes, so 0x0A becomes 0a. With length 16 it
     * keeps characters 8 to 23 of the 32-digit string; any other length returns all 32.
     */
    private String md5(String code, int length) {
        MessageDigest messageDigest;
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(code.getBytes());
            byte[] byteArray = messageDigest.digest();
            for (int i = 0; i < byteArray.length; i++) {
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                    md5StrBuff
                            .append("0")
                            .append(Integer.toHexString(0xFF & byteArray[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (length == 16) {
            return md5StrBuff.toString().substring(8, 24);
        } else {
            return md5StrBuff.toString();
        }
    }



    /**
     * 上传图片选择弹出框
     */
    public void showEditDialog() {

        choiceDialog.setCancelable(true);
        choiceDialog.setCanceledOnTouchOutside(true);
        // Content is set after show() because an AlertDialog installs its own layout when first
        // shown, which would replace a view set earlier.
        choiceDialog.show();
        Window window = choiceDialog.getWindow();
        // 设置布局
        window.setContentView(R.layout.nvren_addimg_layout);
        Logger2.log("WjArticleFooterView", "图片个数 count=" + lists.size());
        // 相机
        Button camer_Button = (Button) window.findViewById(R.id.camer_Button);
        // 相册
        Button localimg_Button = (Button) window
                .findViewById(R.id.localimg_Button);
        // 取消按钮
        Button cancel_Button = (Button) window
                .findViewById(R.id.cancel_Button);

        camer_Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doTakePhotoAction();
                choiceDialog.cancel();
            }
        });
        localimg_Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The album picker uses request code 300, which onActivityResult has no case for,
                // so its result only runs the shared tail there.
                Intent intent = new Intent(mContext, PicActivity.class);
                intent.putExtra("flag", 3);
                mContext.startActivityForResult(intent, 300);
                choiceDialog.cancel();

            }
        });
        cancel_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides closing the chooser, refreshes strip visibility.
                if (choiceDialog != null || choiceDialog.isShowing()) {
                    choiceDialog.cancel();
                }
                setPicture();
            }
        });
    }

    /**
     * Counts entries with a path, skipping the last one as the placeholder, and shows the strip
     * for a count of at least one. For [a, placeholder] the count is 1 and the strip is shown.
     */
    private void setPicture() {
        int index = 0;
        for (int i = 0; i < lists.size() - 1; i++) {
            String path = lists.get(i).getPath();
            if (StringUtils.isNotEmpty(path)) {
                index++;
            }
        }
        if (index < 1) {
            replyListView.setVisibility(View.GONE);
        } else {
            replyListView.setVisibility(View.VISIBLE);
        }

    }

    // 拍摄方式上传文件
    private void doTakePhotoAction() {
        // The camera is told to write a timestamped tmp_contact_ file in the external storage
        // root, and the Uri is kept for onActivityResult.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mImageCaptureUri = Uri.fromFile(new File(Environment
                .getExternalStorageDirectory(), "tmp_contact_"
                + String.valueOf(System.currentTimeMillis()) + ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        try {
            intent.putExtra("return-data", true);
            mContext.startActivityForResult(intent, CROP_FROM_CAMERA);
        } catch (ActivityNotFoundException e) {
            // Thrown when no app handles the capture intent.
            ToastUtils.showShort(mContext, "照相机开启失败");
        }
    }

    // 处理拍照返回结果
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not read, so a capture that returns RESULT_CANCELED takes the same path.
        switch (requestCode) {
            case CROP_FROM_CAMERA:// 相机
                try {
                    // With the list at six entries, or no capture path, the method returns early
                    // and skips the tail, leaving the chooser and isAdd as they are.
                    if (lists != null && lists.size() < 6) {
                        ContentResolver cr = mContext
                                .getContentResolver();
                        onNewFile(mImageCaptureUri, cr, 0);
                        // The capture file is deleted once onNewFile has handled it, and then the
                        // shared tail runs.
                        if (mImageCaptureUri != null && StringUtils.isNotEmpty(mImageCaptureUri.getPath())) {
                            File f = new File(mImageCaptureUri.getPath());
                            if (f.isFile()) {
                                f.delete();
                            }
                            break;
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Shared tail for all request codes: closes the chooser, refreshes the strip and ends the
        // add flow.
        if (choiceDialog != null || choiceDialog.isShowing()) {
            choiceDialog.cancel();
        }
        setPicture();
        isAdd = false;
    }

    private void onNewFile(Uri uri, ContentResolver cr, int type) {
        // 获取SDCard指定目录下
        String sdCardDir = "";
        int h = 0, w = 0;
        String filePath = "";
        try {
            // Type 1 on KitKat and later resolves the path with FilePathResolver; otherwise the
            // MediaStore DATA column is read. Calls in this class pass type 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && type == 1) {
                //4.4及以上图片处理
                filePath = FilePathResolver.getPath(mContext, uri);
            } else {
                //4.4以下图片处理,根据URI获取路径
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = mContext.managedQuery(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                filePath = cursor.getString(column_index);
            }

        } catch (Exception e) {
            // When the lookup throws, a downscaled copy is written under the app image folder on
            // external storage, named by the current time.
            sdCardDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + AppConfig.getImagePath();

            filePath = sdCardDir + "/"
                    + String.valueOf(System.currentTimeMillis()) + ".jpg";

            File dPath = new File(filePath);
            if (!dPath.exists()) {
                try {
                    dPath.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            FileOutputStream dPathStream = null;
            InputStream boundsStream = null;
            InputStream imageStream = null;
            try {
                dPathStream = new FileOutputStream(dPath);
                h = mContext.getWindowManager().getDefaultDisplay()
                        .getHeight();
                // 设置缩放比
                w = mContext.getWindowManager().getDefaultDisplay().getWidth();

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first pass decodes only the bounds, to learn the image size without loading
                // pixels.
                opts.inJustDecodeBounds = true;
                opts.inPurgeable = true;
                opts.inInputShareable = true;
                boundsStream = cr.openInputStream(uri);
                Bitmap bitmap = BitmapFactory.decodeStream(
                        boundsStream, null, opts);
                // 计算图片的缩放值
                int scale_h = (int) Math.ceil((float) opts.outHeight / (float) h);
                int scale_w = (int) Math.ceil((float) opts.outWidth / (float) w);
                if (scale_h > 1 && scale_w > 1) {
                    if (scale_h > scale_w) {
                        opts.inSampleSize = scale_h;// 缩小的比例
                    } else {
                        opts.inSampleSize = scale_w;
                    }
                } else {
                    opts.inSampleSize = 1;
                }
                opts.inJustDecodeBounds = false;
                // A fresh stream is needed because the bounds pass consumed the first one.
                imageStream = cr.openInputStream(uri);
                bitmap = BitmapFactory
                        .decodeStream(imageStream, null, opts);
                // The image is re-encoded as JPEG at quality 60 into dPath. Any failure returns
                // with nothing added to the list, and the user is told so.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, dPathStream);
            } catch (Exception e2) {
                ToastUtils.showShort(mContext, "图片处理失败，请重新拍照");
                return;
            } finally {
                StreamUtils.closeQuietly(dPathStream);
                StreamUtils.closeQuietly(boundsStream);
                StreamUtils.closeQuietly(imageStream);
            }
        }
        // Inserts before the placeholder: [a, placeholder] becomes [a, new, placeholder].
        if (lists != null && lists.size() >= 1) {
            lists.remove(lists.size() - 1);
            AddUploadImage uploadImage = new AddUploadImage();
            if (type == 0) {
                // 从相机返回
                if (new File(filePath).exists()) {
                    uploadImage.setUri(Uri.fromFile(new File(filePath)));
                    uploadImage.setPath(filePath);
                    if (new File(uri.getPath()).isFile()) {
                        new File(uri.getPath()).delete();
                    }
                } else {
                    uploadImage.setUri(uri);
                    uploadImage.setPath(uri.getPath());
                }

            } else {
                // 从相册返回
                uploadImage.setPath(filePath);
                uploadImage.setUri(uri);
            }
            lists.add(uploadImage);
            lists.add(new AddUploadImage());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新图片列表
     */
    public void onRestart() {
        // Re-reads the shared list, which DeleteMenstrualCycleView also holds, and recomputes
        // strip visibility.
        adapter.notifyDataSetChanged();
        setPicture();
    }

    /**
     * Clearing the static list keeps a later instance's initView from appending a second
     * placeholder after old entries.
     */
    public void onDestroy() {
        closeInputMethodManager();
        lists.clear();
    }
}
