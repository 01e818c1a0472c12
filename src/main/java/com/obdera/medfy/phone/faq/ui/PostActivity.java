/*
 * Builds a forum post from typed text plus optional images, keeps it as a local draft through
 * TopicsService, and publishes it by uploading the images first and then posting the text.
 * initData reads the intent extras and maps alias forum ids onto one id; initContentEdit restores
 * a draft being edited; initViews sets the image limit and adds a blank "+" slot to the end of the
 * static uploadImages list, which the adapter, the delete broadcast and the exit paths all share.
 * Publishing runs saveTopic, then startPublish, which requests the server time and sends handler
 * message 5. Message 5 checks file sizes and starts ImageUploadTask, and message 3 passes the
 * returned URL string to submitTopic, which hands the form to PostSubmitter.
 */
package com.obdera.medfy.phone.faq.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseActivity;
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
import com.obdera.medfy.phone.faq.adapter.AddImageAdapter;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.favorite.ImageUploadTask;
import com.obdera.medfy.phone.faq.favorite.PostSubmitter;
import com.obdera.medfy.phone.faq.entity.AddUploadImage;
import com.obdera.medfy.phone.faq.service.TopicsService;
import com.obdera.medfy.phone.faq.view.DeleteMenstrualCycleView;
import com.obdera.medfy.phone.faq.view.DialogTishi;
import com.obdera.medfy.phone.faq.view.HomeTopicListView;
import com.obdera.medfy.phone.app.ui.widget.HorizontalListView;
import com.obdera.medfy.phone.faq.view.ToastView;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.health.ui.BabyPhotoTopicsActivity;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.utils.ApiRequests;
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
import java.util.List;
import java.util.Map;

public class PostActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Created in initEvents. Handles code 3 (upload result string), code 4 (error text shown as a
     * toast) and code 5 (server time, then start the image upload).
     */
    private Handler uploadHandler;
    /**
     * Filled by startPublish from uploadImages, leaving out the trailing "+" slot. Read by the
     * upload task and also passed to the adapter. startPublish only appends to it.
     */
    private LinkedList<String> imagePaths = new LinkedList<String>();
    private ImageUploadTask publishTask;//上传图片
    private EditText contentEdit;
    private TextView forumTitleView, sourceNameView, babyTitleView;//板块，来源
    private String forumTitle;//当前话题在那个板块
    /**
     * Counts the "+" slot as well. The limit of 6 therefore allows 5 real images, which is why
     * onItemClick shows maxImageCount - 1 in its toast. initViews sets it to 11 for forum 483 and
     * to 6 for every other forum.
     */
    public static int maxImageCount = 6;
    /**
     * Static, so it outlives each activity instance. Once initViews runs, its last entry is a
     * blank AddUploadImage that the grid shows as the "+" button. Every exit path and onDestroy
     * clear it so the next post starts empty.
     */
    public static List<AddUploadImage> uploadImages = new ArrayList<AddUploadImage>();
    /**
     * The subject is the first 20 characters of the trimmed content. A 35-character text gives its
     * first 20 characters; an 8-character text is used whole.
     */
    private final int subjectLimit = 20;//标题限定字数
    private HorizontalListView imageListView;//多图展示
    private AddImageAdapter imageAdapter; //多图适配器
    private Button backButton;//返回按钮
    private InputMethodManager inputMethodManager; //键盘输入控制
    private AlertDialog pickerDialog; //图片选取框
    private Map<String, String> requestParams;
    private String forumId;
    private TopicsService topicsService;
    private TextView publishButton;
    /**
     * Set to 1 by initContentEdit when a draft topic is passed in. saveTopic then updates that
     * draft instead of inserting a new one.
     */
    private int editMode = 0;
    /**
     * Stored by onItemClick before the delete dialog opens. DeleteImageReceiver reads it to know
     * which uploadImages entry to remove.
     */
    private int deletePosition;
    private DeleteImageReceiver deleteReceiver;    //接收者
    /**
     * Starts from HomeTopicListView.ttid. submitTopic sends it as "ttid" only when it is positive.
     */
    private int topicTypeId;
    /**
     * Set in saveTopic and used both as the draft's addTime and as the first argument to
     * PostSubmitter. saveTopic must therefore run before submitTopic.
     */
    long publishTime;
    /**
     * The edited draft's addTime. It goes back to the caller under "time" in the result intent
     * when publishing.
     */
    String originalAddTime;
    private TopicItem topicItem;
    private String topicSubject;
    private static String defaultText = "";
    /**
     * File URI the camera writes its photo to. onActivityResult reads it for request code 2, and
     * the crop request under code 1 also uses it.
     */
    private Uri cameraImageUri;
    /**
     * Self-reference set at the start of initData. The handler and the listeners use it as the
     * Context for toasts.
     */
    private PostActivity postActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here with the same action string that onReceive checks, and
        // onDestroy unregisters it.
        deleteReceiver = new DeleteImageReceiver();
        Log.e("addTopic这是发帖界面--->","这是发帖界面!!!!");
        registerReceiver(deleteReceiver, new IntentFilter(
                "com.obdera.med.safe.delete.uploadimage"));//动态注册接收者并设置过滤器
        ApiRequests.requestToken();
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.nvren_postactivity_item);
    }

    /**
     * 将Handler传递过来,保证在主线程中执行
     */
    @SuppressLint("HandlerLeak")
    private void initMessageHandler() {
        // The no-argument Handler is bound to the looper of the thread that creates it, so
        // handleMessage runs on that thread and can show toasts and start tasks.
        uploadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        String ids = (String) msg.obj;
                        // A result containing "http" counts as a successful upload. submitTopic
                        // appends the raw string to the post content.
                        if (ids.contains("http")) {
                            submitTopic(ids);
                        } else {
                            Toast.makeText(postActivity, "上传图片失败", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;
                    case 4:
                        String error = (String) msg.obj;
                        Toast.makeText(postActivity, error, Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        // msg.obj is the server time when startPublish got a non-empty response.
                        // Otherwise it is null and the local formatted date is used instead, so an
                        // upload always goes ahead.
                        String addTime = "";
                        if (msg.obj != null) {
                            addTime = (String) msg.obj;
                        } else {
                            addTime = DateUtils.formatDate(new Date());
                        }
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("origin", "FAQ");
                        params.put("time", addTime);
                        // The code is the middle 16 hex characters of an MD5 over the key, the
                        // origin "FAQ" and the same time string sent as "time".
                        params.put("securecode", hashSecureCode("YOUR_SECURE_CODE_KEY" + "FAQ" +
                                addTime, 16));
                        if (imagePaths == null && imagePaths.size() == 0) {
                            break;
                        }

                        // size ends up as the 1-based position of the first existing file of at
                        // least 5 MB (5,242,880 bytes). If the second path is a 6 MB file, size is
                        // 2, flag becomes false and a toast names image 2 instead of uploading.
                        // Paths whose file does not exist are skipped by this check.
                        int size = 0;
                        boolean flag = true;
                        for (int i = 0; i < imagePaths.size(); i++) {
                            File file = new File(imagePaths.get(i));
                            if (file.exists()) {
                                if (file.length() >= 5 * 1024 * 1024) {
                                    size = i + 1;
                                    flag = false;
                                    break;
                                }
                            }
                        }

                        if (flag) {
                            String uniqueFlage = PageExtra.getUid();
                            // The task gets this handler so it can report back. The user id is
                            // passed as its unique flag, and params holds origin, time and
                            // securecode.
                            publishTask = new ImageUploadTask(PostActivity.this,
                                    uploadHandler, imagePaths, uniqueFlage);
                            publishTask.execute(params);
                        } else {
                            Toast.makeText(postActivity, "第" + size + "图片过大，请换张图片",
                                    Toast.LENGTH_SHORT).show();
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
     * Removes the image at deletePosition when the delete dialog broadcasts its action, then
     * refreshes the grid. It relies on onItemClick having stored the position first.
     */
    class DeleteImageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.obdera.med.safe.delete.uploadimage")) {
                uploadImages.remove(deletePosition);
                if (imageAdapter != null) {
                    imageAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.notchange, R.anim.push_bottom_out);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the grid from the shared static list when the user comes back from another
        // screen, such as the gallery screen opened from the picker.
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * sdcard选取图片
     */
    public void showAddImageDialog() {
        // pickerDialog is created once in initData and reused. Its content view is set after
        // show(), since the window's custom layout only takes effect once the dialog is showing.
        pickerDialog.setCancelable(true);
        pickerDialog.setCanceledOnTouchOutside(true);
        pickerDialog.show();
        Window window = pickerDialog.getWindow();
        window.setContentView(R.layout.nvren_addimg_layout);

        Button camer_btn = (Button) window.findViewById(R.id.camer_Button);
        Button localimg_btn = (Button) window.findViewById(R.id.localimg_Button);
        Button cancel_btn = (Button) window.findViewById(R.id.cancel_Button);

        // 启动照相机
        camer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                pickerDialog.cancel();
            }
        });

        // 打开图库
        localimg_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the gallery screen with flag 1 using startActivity, not
                // startActivityForResult, so the picked images do not come back through
                // onActivityResult.
                Intent imageIntent = new Intent(PostActivity.this, PicActivity.class);
                imageIntent.putExtra("flag", 1);
                startActivity(imageIntent);

                pickerDialog.cancel();
            }
        });

        // 取消退出
        cancel_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (pickerDialog != null || pickerDialog.isShowing()) {
                    pickerDialog.cancel();
                }
            }
        });
    }


    /**
     * @param saveStr   待存的内容
     * @param subjectStr 待存的标题名
     */
    private void showSaveDialog(final String saveStr, final String subjectStr) {
        //要先调用show方法。后面的设置才不会无效
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.nvren_savepost_layout);
        TextView calcel_btn = (TextView) window.findViewById(R.id.calcel_btn);
        TextView ensure_btn = (TextView) window.findViewById(R.id.ensure_btn);
        calcel_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The cancel choice throws the post away. It clears the static image lists and
                // finishes without saving a draft.
                dialog.cancel();
                if ("宝贝相册".equals(forumTitle)) {
                    BabyPhotoTopicsActivity.selectedImages.clear();
                }
                uploadImages.clear();
                finish();
            }
        });
        ensure_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The confirm choice stores the text and images as a draft before finishing.
                saveTopic(saveStr, subjectStr);
                finish();
            }
        });
    }

    private void saveTopic(String contentText, String subjectText) {
        if (topicItem == null)
            topicItem = new TopicItem();
        publishTime = System.currentTimeMillis();

        // Every draft gets topic id 200. The addTime timestamp set below is what tells drafts
        // apart.
        topicItem.setTopicId(200);
        topicItem.setContent(contentText);//内容
        topicItem.setTopicTitle(subjectText);//title
        topicItem.setAddTime(String.valueOf(publishTime));//时间戳作为唯一标识
        // Integer.valueOf throws NumberFormatException if forumId is null or not a number.
        topicItem.setForumId(Integer.valueOf(forumId));//板块id
        topicItem.setTtid(topicTypeId);
        String paths = "";
        String uris = "";
        // Joins only when there is at least one real image besides the "+" slot. The loop includes
        // the slot's entry as the last element, and initContentEdit drops that last element on restore.
        if (uploadImages.size() > 1) {
            for (int i = 0; i < uploadImages.size(); i++) {
                paths = paths + uploadImages.get(i).getPath() + ",";
                uris = uris + uploadImages.get(i).getUri() + ",";
            }
            // Strips the one trailing comma left by the join loop, so "a.jpg,b.jpg," becomes
            // "a.jpg,b.jpg".
            if (paths.length() > 0 && paths.endsWith(",")) {
                paths = paths.substring(0, paths.length() - 1);
            }
            if (uris.length() > 0 && uris.endsWith(",")) {
                uris = uris.substring(0, uris.length() - 1);
            }
        }
        topicItem.setImgUrl(paths);
        topicItem.setUri(uris);
        if (editMode == 1) {
            topicsService.updateDraft(topicItem);
        } else {
            //以已有草稿的数量确定新草稿的id
            ArrayList<TopicItem> topicItems = topicsService.getDrafts();
            // A new draft's id is the current draft count plus one. With 3 saved drafts, the new
            // one gets id 4.
            topicItem.setId(topicItems.size() + 1);
            topicsService.saveDraft(topicItem);
        }
    }

    /**
     * 发帖点击事件
     */
    private void startPublish() {
        Toast.makeText(this, "闪电发布中...", Toast.LENGTH_SHORT).show();
        // Stops one short of the end to skip the "+" slot. For [img1, img2, +], two paths are
        // added.
        for (int i = 0; i < uploadImages.size() - 1; i++) {
            imagePaths.add(uploadImages.get(i).getPath());
        }

        // With no images there is nothing to upload, so the post goes out straight away with an
        // empty URL suffix.
        if (imagePaths == null || imagePaths.isEmpty()) {
            submitTopic("");
        } else {
            //获取服务器当前时间
            String url = AppConfig.getServiceTimeBaseUrl()
                    + "/pfaq/phone/getServerTime.shtm";
            // Uses Volley to fetch the server time. Both the success and the error listener send
            // message 5, so the upload starts whether or not the time arrives.
            StringRequest jsonobject = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String addTime = response;
                            if (StringUtils.isNotEmpty(addTime)) {
                                Message tMsg = uploadHandler.obtainMessage(5);
                                tMsg.obj = addTime;
                                uploadHandler.sendMessage(tMsg);
                            } else {
                                uploadHandler.sendEmptyMessage(5);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    uploadHandler.sendEmptyMessage(5);
                }
            });
            BaseApplication.getInstance().addToRequestQueue(jsonobject);
        }
    }

    /**
     * 发帖提交数据
     *
     * @param urls 图片链接
     */
    private void submitTopic(String urls) {
        // key is an MD5 of the app key plus the local applytime sent with it. The content field is
        // the typed text with the uploaded image URLs appended.
        requestParams = new HashMap<String, String>();
        String apptime = DateUtils.formatDate(new Date());
        String key = SignUtils.md5(AppConfig.getPkey() + apptime);
        requestParams.put("siteid", SiteIds.siteId);
        requestParams.put("SID", PageExtra.getSid());
        requestParams.put("act", "createtopic");
        requestParams.put("uid", PageExtra.getUid());
        requestParams.put("ssouid", MedfyPreferences.getInstance().getServerSsoUid());
        requestParams.put("forumid", forumId);
        requestParams.put("content", contentEdit.getText().toString() + urls);
        requestParams.put("subject", topicSubject);
        requestParams.put("key", key);
        requestParams.put("applytime", apptime);
        if (topicTypeId > 0) {
            requestParams.put("ttid", String.valueOf(topicTypeId));
        }
        requestParams.put("platform", "1");
        requestParams.put("token", PageExtra.getToken());
        requestParams.put("appversion",
                DeviceUtils2.getVersionName(this));
        String url = ConfigManager.getInstance().getProperty("headUrl")
                + "/interfaces/mobile.addTopicNew.php";
        String type = "1";
        Logger2.info("addTopic", "type = " + type);
        Logger2.info("addTopic", url);
        // Passes publishTime, the same stamp saveTopic wrote as the draft's addTime, together with
        // the form and the utf-8 encoding.
        PostSubmitter.submitPost(publishTime, url, requestParams, "utf-8", PostActivity.this, 1, 0);
    }

    /**
     * Builds lowercase hex from an MD5 digest, two characters per byte. A signed byte of -1
     * becomes 255, giving "ff", and a byte of 10 is padded to "0a". With count 16 it returns
     * characters 8 to 23 of the 32-character string; any other count returns all 32.
     */
    private String hashSecureCode(String origin, int count) {
        StringBuffer hexString = new StringBuffer();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(origin.getBytes());
            byte[] hash = digest.digest();

            for (int i = 0; i < hash.length; i++) {
                int temp = hash[i];
                if (temp < 0) {
                    temp = temp + 256;
                }
                if (temp < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(temp));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (count == 16) {
            return hexString.toString().substring(8, 24);
        } else {
            return hexString.toString();
        }
    }


    /**
     * 调用系统相机进行照片的拍摄，拍摄后的图片保存到指定位置
     */
    private void openCamera() {
        // 系统常量， 启动相机的关键
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照后照片的储存路径
        cameraImageUri = Uri.fromFile(new File(Environment
                .getExternalStorageDirectory(), "tmp_contact_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
        // EXTRA_OUTPUT makes the camera app write the full photo to this file. The photo is named
        // by the current milliseconds and placed in the external storage root.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        try {
            intent.putExtra("return-data", true);
            // Request code 2 brings the result back to onActivityResult. ActivityNotFoundException
            // is thrown when no app handles the capture intent, and the user sees a toast instead.
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort(postActivity, "照相机开启失败");
        }
    }


    /**
     * 图片截取、选择回调
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // 返回成功
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK is handled, so a cancelled camera or crop leaves the list unchanged.
            switch (requestCode) {
                case 1:// 跳转到裁剪
                    // Code 1 sends cameraImageUri to the crop activity with a 1:1 aspect and a
                    // 120x80 output. Its result comes back as code 2.
                    Intent intent = new Intent(
                            "com.android.camera.action.CROP");
                    intent.setDataAndType(cameraImageUri, "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("outputX", 120);
                    intent.putExtra("outputY", 80);
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("scale", true);
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, 2);
                    break;
                case 2: // 拍照
                    try {
                        // A new image is added only while the list, including its "+" slot, is
                        // below maxImageCount.
                        if (uploadImages != null
                                && uploadImages.size() < maxImageCount) {
                            ContentResolver resolver = getContentResolver();
                            addImage(cameraImageUri, resolver, 0);

                            if (cameraImageUri != null
                                    && StringUtils
                                    .isNotEmpty(cameraImageUri.getPath())) {
                                // After addImage the camera's own file is deleted, whether or not
                                // a copy was made. The break then falls through to closing the
                                // picker. If the limit was reached or the URI has no path, the
                                // method returns without reaching it.
                                File file = new File(cameraImageUri.getPath());
                                if (file.isFile()) {
                                    file.delete();
                                }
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

            if (pickerDialog != null || pickerDialog.isShowing()) {
                pickerDialog.cancel();
            }
        }
    }

    /**
     * Finds a file path for the image. With local == 1 on API 19 or later it uses
     * FilePathResolver; otherwise it queries the MediaStore DATA column. If either lookup throws,
     * it instead writes a scaled JPEG copy into the app's image directory. The result is then
     * added to uploadImages in front of the "+" slot.
     */
    private void addImage(Uri source_uri, ContentResolver resolver, int local) {
        String imagepath = null;
        try {
            if (Build.VERSION.SDK_INT >= 19 && local == 1) {
                imagepath = FilePathResolver.getPath(this, source_uri);// 新版本安卓4.4
            } else {
                Cursor cursor = managedQuery(source_uri,
                        new String[]{MediaStore.Images.Media.DATA}, null, null,
                        null);
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                imagepath = cursor.getString(column_index);
            }
        } catch (Exception e) {
            String filePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + AppConfig.getImagePath();
            imagepath = filePath + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
            File file = new File(imagepath);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            FileOutputStream outputStream = null;
            InputStream boundsStream = null;
            InputStream dataStream = null;
            Bitmap bitmap = null;
            // Screen height and width set the decode size, so the saved copy is at most roughly
            // screen-sized.
            int height = getWindowManager().getDefaultDisplay().getHeight();
            int width = getWindowManager().getDefaultDisplay().getWidth();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode with inJustDecodeBounds reads only the dimensions. It uses up that
            // stream, which is why the second decode opens a new one.
            options.inJustDecodeBounds = true;
            options.inPurgeable = true;
            options.inInputShareable = true;
            try {
                outputStream = new FileOutputStream(file);
                boundsStream = resolver.openInputStream(source_uri);
                BitmapFactory.decodeStream(boundsStream, null, options);
                // Each ratio is the image side divided by the screen side, rounded up. For a
                // 3000-high by 4000-wide photo on a 1920x1080 screen, hratio is 2 and wratio is 4,
                // so inSampleSize is 4. If either ratio is 1 or less, the image is decoded at full
                // size.
                int hratio = (int) Math.ceil(options.outHeight
                        / (float) height);
                int wratio = (int) Math
                        .ceil(options.outWidth / (float) width);
                if (hratio > 1 && wratio > 1) {
                    if (hratio > wratio) {
                        options.inSampleSize = hratio;
                    } else {
                        options.inSampleSize = wratio;
                    }
                } else {
                    options.inSampleSize = 1;
                }
                options.inJustDecodeBounds = false;
                dataStream = resolver.openInputStream(source_uri);
                bitmap = BitmapFactory.decodeStream(dataStream, null, options);
                // Re-encoded as JPEG at quality 60 into the new file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
            } catch (Exception e2) {
                // On failure the user is asked to retake the photo, and nothing is added to the
                // list.
                Toast.makeText(this, "图片处理失败，请重新拍照", Toast.LENGTH_SHORT).show();
                return;
            } finally {
                StreamUtils.closeQuietly(boundsStream);
                StreamUtils.closeQuietly(dataStream);
                StreamUtils.closeQuietly(outputStream);
            }
        }
        // The "+" slot is removed, the new image is added, and then a fresh blank slot is
        // appended, so the placeholder stays last. If the list is empty, nothing is added.
        if (uploadImages != null && uploadImages.size() >= 1) {
            uploadImages.remove(uploadImages.size() - 1);
            AddUploadImage uploadImage = new AddUploadImage();
            if (local == 0) {
                // 如果相机的uri图片存在
                if (new File(imagepath).exists()) {
                    uploadImage.setUri(Uri.fromFile(new File(imagepath)));
                    uploadImage.setPath(imagepath);
                    if (new File(source_uri.getPath()).isFile()) {
                        new File(source_uri.getPath()).delete();
                    }
                } else {
                    uploadImage.setUri(source_uri);
                    uploadImage.setPath(source_uri.getPath());
                }
            } else {
                uploadImage.setPath(imagepath);
                uploadImage.setUri(source_uri);
            }

            uploadImages.add(uploadImage);
            uploadImages.add(new AddUploadImage());
            // 通知适配器更新
            imageAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same rules as the title-bar back button. Returning true
        // consumes the key, so the default back handling never finishes the activity behind the
        // save dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final String topicString = contentEdit.getText().toString().trim();
            if (StringUtils.isNotEmpty(topicString)) {
                Intent intent = getIntent();
                // "falg" set to "2" tells the caller the screen was left with unsent text. The
                // publish path sets it to "1" instead.
                intent.putExtra("falg", "2");
                PostActivity.this.setResult(Activity.RESULT_OK, intent);

                topicSubject = topicString.substring(0,
                        Math.min(topicString.length(), subjectLimit));
                showSaveDialog(topicString, topicSubject);// 保存草稿
            } else {
                if ("宝贝相册".equals(forumTitle)) {
                    BabyPhotoTopicsActivity.selectedImages.clear();
                }
                uploadImages.clear();
                finish();
            }
            hideKeyboard();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initData() {

        // Must be set before anything uses it for toasts or services.
        postActivity = this;
        topicsService = new TopicsService(postActivity);
        // forumId has to be read before initContentEdit, which fills it from the draft only when
        // the extra is empty.
        forumTitle = getIntent().getStringExtra("forumtitle");
        forumId = getIntent().getStringExtra("forumid");
        sourceNameView = (TextView) findViewById(R.id.fromName);

        // 如果传的是topic对象，作编辑用
        topicItem = getIntent().getParcelableExtra("topic");
        // The topic type comes from HomeTopicListView. When editing, initContentEdit overrides it with
        // the draft's ttid.
        topicTypeId = HomeTopicListView.ttid;
        initContentEdit();
        String forumNameForGA = "";
        if (StringUtils.isNotEmpty(forumId)) {
            // Integer.valueOf throws for a non-numeric id. Several cases map alias ids onto one
            // id: 475 becomes 467, 476 and 477 become 468, 474 becomes 470, and 478 becomes 472.
            // The chosen label is shown in sourceNameView.
            switch (Integer.valueOf(forumId)) {
                case 164:
                    forumNameForGA = "问答•随心问";
                    break;
                case 467:
                case 475:
                    forumId = String.valueOf(467);
                    forumNameForGA = "问答•美容美肤";
                    break;
                case 468:
                case 476:
                case 477:
                    forumId = String.valueOf(468);
                    forumNameForGA = "问答•好孕期";
                    break;
                case 469:
                    forumNameForGA = "问答•减肥瘦身";
                    break;
                case 470:
                case 474:
                    forumId = String.valueOf(470);
                    forumNameForGA = "问答•寻诊";
                    break;
                case 471:
                    forumNameForGA = "问答•情感";
                    break;
                case 472:
                case 478:
                    forumId = String.valueOf(472);
                    forumNameForGA = "问答•饮食调理";
                    break;
                case 473:
                    forumNameForGA = "问答•日历";
                    break;
                case 480:
                    forumNameForGA = "意见反馈";
                    break;
                case 482:
                    forumNameForGA = "问答•育儿";
                    break;
                case 483:
                    forumNameForGA = "问答•宝贝相册";
                    break;
                default:
                    break;
            }
            //板块，来源
            forumTitleView = (TextView) findViewById(R.id.titleTextView);
        }

        if (forumId.equals("483")) {
            contentEdit.setHint("亲亲我的宝贝，记录快乐时光~");
        }


        if (forumId.equals("480")) {
            forumTitleView.setText("反馈问题");
        } else {
            forumTitleView.setText("我来说说");

        }

        sourceNameView.setText(forumNameForGA);
        // The picker dialog is created here once and shown on each tap of "+".
        pickerDialog = new AlertDialog.Builder(postActivity).create();
    }

    private void initContentEdit() {
        contentEdit = (EditText) findViewById(R.id.bbs_post_content);
        setupInputFocus();
        // Opening with a topic means editing a draft. The text, images, addTime and ttid are taken
        // from it.
        if (topicItem != null) {
            editMode = 1;
            if (!StringUtils.isNotEmpty(forumId)) {
                forumId = String.valueOf(topicItem.getForumId());
            }
            // 正文
            contentEdit.setText(Html.fromHtml(topicItem.getContent()));
            // 光标放到书的最后面
            CharSequence text = contentEdit.getText();
            if (text instanceof Spannable) {
                Selection.setSelection((Spannable) text, text.length());
            }
            String images = topicItem.getImgUrl();
            String uris = topicItem.getUri();
            if (StringUtils.isNotEmpty(images)
                    && StringUtils.isNotEmpty(uris)) {
                // Paths and URIs are paired by index, so the URI list must be at least as long as
                // the path list. For "a,b,c", the loop restores a and b and drops the last
                // element. initViews then appends a fresh slot.
                String[] arrimg = images.split(",");
                String[] arruri = uris.split(",");
                if (arrimg.length > 0) {
                    for (int j = 0; j < arrimg.length - 1; j++) {
                        AddUploadImage uploadImage = new AddUploadImage();
                        uploadImage.setPath(arrimg[j]);
                        uploadImage.setUri(Uri.parse(arruri[j]));
                        uploadImages.add(uploadImage);
                    }
                }
            }
            originalAddTime = topicItem.getAddTime();
            topicTypeId = topicItem.getTtid();
        }
    }


    /**
     * 初始化输入框
     */
    private void setupInputFocus() {
        // Focuses the editor and forces the soft keyboard open as the screen appears.
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //显示或者隐藏输入法
        inputMethodManager.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_NOT_ALWAYS);

    }

    @Override
    protected void initViews() {
        babyTitleView = (TextView) findViewById(R.id.titleTextView);
        // Reads forumId, so initData has to run before this method.
        if (forumId.equals("483")) {
            babyTitleView.setText("晒晒宝贝");
            //最多上传十张，另一格是添加按钮
            maxImageCount = 11;
        } else {
            maxImageCount = 6;
        }
        if ("宝贝相册".equals(forumTitle)) {
            // For the baby album, the images already chosen on the album screen are preloaded
            // ahead of the "+" slot.
            uploadImages.addAll(BabyPhotoTopicsActivity.selectedImages);
        }
        imageListView = (HorizontalListView) findViewById(R.id.post_listview);
        // Appends the "+" slot that the rest of the code expects to find at the last index.
        uploadImages.add(new AddUploadImage());
        imageAdapter = new AddImageAdapter(imagePaths, getContentResolver(),
                uploadImages, this);
        imageListView.setAdapter(imageAdapter);

        backButton = (Button) findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        publishButton = (TextView) findViewById(R.id.actionButton);
        publishButton.setVisibility(View.VISIBLE);
        publishButton.setOnClickListener(this);
        publishButton.setText("发布");
    }


    @Override
    protected void initListeners() {
        imageListView.setOnItemClickListener(this);
        contentEdit.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {
        initMessageHandler();
    }

    @Override
    protected void releaseResources() {
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long id) {
        // The limit toast appears only when the "+" slot is tapped on a full list. With a maximum
        // of 6 and a list of 5 images plus the slot, tapping position 5 reports a limit of 5.
        if (uploadImages != null && uploadImages.size() >= maxImageCount
                && position == uploadImages.size() - 1) {
            new ToastView().toast(this, R.drawable.nvren_pop_alert_btn,
                    "亲，一次最多上传" + (maxImageCount - 1) + "张图片");
        } else {
            // Restores the "+" slot if the list has been emptied, so the last-index check below
            // always has a slot to compare with.
            if (uploadImages != null && uploadImages.size() == 0) {
                uploadImages.add(new AddUploadImage());
            }
            if (position == uploadImages.size() - 1) {// 点击“+”号
                hideKeyboard();
                showAddImageDialog();
            } else { // 删除
                // Stores the tapped index for DeleteImageReceiver, then opens the confirm dialog.
                deletePosition = position;

                DeleteMenstrualCycleView deleteView = new DeleteMenstrualCycleView(
                        this, null, uploadImages, position);
                DialogTishi.showDialog(this, deleteView, "移除这张照片");
            }
        }
    }

    /**
     * 隐藏输入法
     */
    private void hideKeyboard() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //获取当前屏幕内视图的WindowToken，隐藏输入窗口
        inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Trimmed, so whitespace-only text counts as empty for both buttons.
        final String topicString = contentEdit.getText().toString().trim();
        switch (v.getId()) {
            //titlebar的返回按钮
            case R.id.backButton:
                if (StringUtils.isNotEmpty(topicString)) {
                    Intent intent = getIntent();
                    intent.putExtra("falg", "2");
                    PostActivity.this.setResult(Activity.RESULT_OK, intent);

                    topicSubject = topicString.substring(0,
                            Math.min(topicString.length(), subjectLimit));
                    showSaveDialog(topicString, topicSubject);
                } else {
                    if ("宝贝相册".equals(forumTitle)) {
                        BabyPhotoTopicsActivity.selectedImages.clear();
                    }
                    uploadImages.clear();
                    finish();
                }
                hideKeyboard();
                break;
            case R.id.actionButton:
                if (StringUtils.isEmpty(topicString)) {
                    ToastUtils.showShort(postActivity, R.string.bbs_Post_input_content);
                } else {
                    topicSubject = topicString.substring(0,
                            Math.min(topicString.length(), subjectLimit));
                    hideKeyboard();
                    // Order matters: saveTopic stores the draft and sets publishTime, the result
                    // intent is set, and then startPublish begins the upload that needs that time.
                    if (PageExtra.isLogin()) {//在点击发布按钮之前判断是否登录
                        if (NetworkUtils.isNetworkAvailable(postActivity)) {
                            saveTopic(topicString, topicSubject);
                            Intent intent = getIntent();
                            intent.putExtra("falg", "1");
                            intent.putExtra("time", originalAddTime);
                            PostActivity.this.setResult(Activity.RESULT_OK, intent);
                            // The activity finishes right after this. The upload and post continue
                            // through uploadHandler and PostSubmitter.
                            startPublish();
                            finish();
                            overridePendingTransition(R.anim.notchange,
                                    R.anim.push_bottom_out);
                        } else {
                            Toast.makeText(postActivity, "无网络，请检查您的网络",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(postActivity, "用户没有登录，请登录",
                                Toast.LENGTH_SHORT).show();
                        // Without a login, the login screen opens with this class as CLASS_EXTRA,
                        // and the post stays on screen.
                        Intent intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("CLASS_EXTRA",
                                PostActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered, so the activity is not leaked.
        if (deleteReceiver != null) {
            unregisterReceiver(deleteReceiver); // 不需要的时候注销接收器
        }
        // Clears the static list so the next PostActivity does not start with this post's images
        // and slot.
        uploadImages.clear();
    }

}
