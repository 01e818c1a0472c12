/*
 * Shows two topic lists on one screen and lets the user post a photo: an everyone's list that is
 * filled from topicsService and then the network, and a my-album list that needs a login. Tab
 * clicks decide which XListView is visible and set pageIndex, which requestTopics reads to build
 * either a forum query or a mytopics query. TopicLoader answers through messageHandler, which uses
 * arg2 to pick the list and arg1 to replace it (111) or append to it (222). A camera capture goes
 * through onActivityResult and saveImage into the static selectedImages before PostActivity opens,
 * while the gallery choice is handed to PicActivity. Tapping a row opens WjArticleActivity with
 * request code 100, and the rows it returns are appended to the list recorded in resultListType.
 */
package com.obdera.medfy.phone.health.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StreamUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.entity.AddUploadImage;
import com.obdera.medfy.phone.faq.service.AnswerService;
import com.obdera.medfy.phone.faq.service.TopicsService;
import com.obdera.medfy.phone.faq.ui.PicActivity;
import com.obdera.medfy.phone.faq.ui.PostActivity;
import com.obdera.medfy.phone.faq.ui.WjArticleActivity;
import com.obdera.medfy.phone.faq.view.ToastView;
import com.obdera.medfy.phone.faq.view.xlistview.XListView;
import com.obdera.medfy.phone.health.adapter.TopicListAdapter;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.health.remote.TopicLoader;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.utils.AppConfig;
import com.obdera.medfy.phone.utils.FilePathResolver;
import com.obdera.medfy.phone.utils.ViewHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 大家的宝贝论坛问题页
 *
 */
public class BabyPhotoTopicsActivity extends BaseActivity {

    private Context context;
    private LinearLayout emptyLayout;    // 数据为空的时显示
    private TextView titleView;
    private Button backButton;
    private ImageView askButton;
    private TextView bianjiTab;
    private TextView luntanTab;

    private XListView topicListView;
    private TopicListAdapter topicAdapter;

    /**
     * Set in initData. It is sent as forumid in every topic request and as formId to the detail
     * page, while PostActivity receives the literal "483" instead of this field.
     */
    public int forumId;
    private TopicsService topicsService;
    /**
     * Both lists are handed to their adapters at setup and again through setTopics in the refresh
     * helpers. They are changed in place (clear, addAll) and then the adapter is notified.
     */
    private ArrayList<TopicItem> topicItems = new ArrayList<TopicItem>();// 我的宝贝相册帖子集合
    private ArrayList<TopicItem> bjTopicItems = new ArrayList<TopicItem>();// 大家的宝贝帖子集合

    private AnswerService answerService;

    /**
     * Shared by both lists. A value of 1 makes requestTopics ask for mytopics, and any other value
     * asks for the forum feed. loadInitialData sets it to 2 and showLuntanTab sets it to 1, and
     * both pull listeners pass the current value, so a pull on either list fetches the feed of
     * whichever tab set it last.
     */
    private int pageIndex = 1;
    /**
     * Set by a pull-to-refresh and read when a 111 result arrives, to decide whether to toast a
     * count of new rows. No shown code sets these flags back to false, so after the first pull
     * every later replace on that list also counts.
     */
    private boolean bjRefreshing = false;
    private boolean topicRefreshing = false;

    private XListView bjListView;
    private TopicListAdapter bjAdapter;

    /**
     * Built once in initData and reused. showAddImageDialog fills its window on each show, and
     * onActivityResult cancels it after a handled OK result.
     */
    private AlertDialog dialog;

    private int resultListType = 0; // 上一个被点击的列表类型，详情页返回时据此追加数据

    /**
     * Static, so it is shared by every instance and outlives this activity. saveImage appends to
     * it, and a camera result is only saved while it holds fewer than 10 entries.
     */
    public static List<AddUploadImage> selectedImages = new ArrayList<AddUploadImage>();// 待上传的图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both init methods use the views found in initViews, and loadInitialData uses bjAdapter,
        // so the lists must be set up before the first load runs.
        initBjList();
        initTopicList();
        loadInitialData();
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.nvren_safe_baby_layout);
    }

    @Override
    protected void initData() {
        context = this;
        topicsService = new TopicsService(context);
        answerService = new AnswerService(context);
        forumId = 483;
        // The dialog is only created here; its buttons are bound each time showAddImageDialog
        // shows it.
        dialog = new AlertDialog.Builder(context).create();// 弹出对话框
    }

    private void initTopicList() {
        topicListView.setPullLoadEnable(true);
        topicListView.setPullRefreshEnable(true);
        topicListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                topicRefreshing = true;
                // A refresh starts at offset 0 with type 111, so the result replaces topicItems
                // instead of being appended.
                requestTopics(pageIndex, 0, 111);
            }

            @Override
            public void onLoadMore() {
                // 开始加载数据
                if (topicItems != null && topicItems.size() > 0) {
                    // Load-more passes the current row count as the offset with type 222. It only
                    // fires when rows already exist, so an empty list never pages.
                    requestTopics(pageIndex, topicItems.size(), 222);
                }
            }
        }, 502);
        topicListView.setOnItemClickListener(topicItemClickListener);
        topicAdapter = new TopicListAdapter(this, topicItems);
        topicListView.setAdapter(topicAdapter);
        topicListView.setFootHintViewVisi(View.GONE);
        topicListView.setSelector(R.color.addnol);
    }

    private void initBjList() {
        bjListView.setPullLoadEnable(true);
        bjListView.setPullRefreshEnable(true);
        bjListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                bjRefreshing = true;
                // Uses the shared pageIndex, so which feed this refresh fetches depends on the tab
                // that set it last.
                requestTopics(pageIndex, 0, 111);
            }

            @Override
            public void onLoadMore() {
                // 开始加载数据
                if (bjTopicItems != null && bjTopicItems.size() > 0) {
                    // Offset equals the rows already shown; for example, with 20 rows the next
                    // request asks from offset 20, and appendNewTopics drops any rows whose ids
                    // are already present.
                    requestTopics(pageIndex, bjTopicItems.size(), 222);
                }
            }
        }, 501);
        bjListView.setOnItemClickListener(bjItemClickListener);
        bjAdapter = new TopicListAdapter(this, bjTopicItems);
        bjListView.setAdapter(bjAdapter);
        bjListView.setSelector(R.color.addnol);
        // Marks the everyone's tab as active at startup to match the list that loadInitialData
        // shows first.
        bianjiTab.setTextColor(getResources().getColor(R.color.litterred));
        luntanTab.setTextColor(getResources().getColor(R.color.black));
        topicListView.setSelector(R.color.addnol);
    }

    private void loadInitialData() {
        // 绑定编辑问题的数据源
        if (bjTopicItems.size() == 0) {
            // Only filled while the list is empty, so opening the everyone's tab again does not
            // add the same rows twice.
            bjTopicItems.addAll(topicsService.getTopics(forumId, 0));
            bjAdapter.notifyDataSetChanged();
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Any value other than 1 sends requestTopics to the forum feed; the 111 result then
            // replaces the rows just taken from topicsService.
            pageIndex = 2;
            topicListView.setVisibility(View.GONE);
            bjListView.setVisibility(View.VISIBLE);// 显示list
            bjListView.showProgressTitle();// 显示loading
            bjListView.setFootHintViewVisi(View.GONE);
            requestTopics(pageIndex, 0, 111);
        } else {
            if (bjTopicItems.size() > 0) {
                bjListView.setVisibility(View.VISIBLE);// 显示list
                emptyLayout.setVisibility(View.GONE);
            } else {
                // Offline with no local rows, the empty layout is shown in place of the list.
                bjListView.setVisibility(View.GONE);// 显示空数据图标
                emptyLayout.setVisibility(View.VISIBLE);
            }
            topicListView.setVisibility(View.GONE);
            new ToastView().toast(this, R.drawable.nvren_pop_alert_btn, "无网络，请检查您的网络");
        }
    }

    @Override
    protected void initViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.layout_no_my_question);
        topicListView = (XListView) findViewById(R.id.frame_listview_bbs);
        bjListView = (XListView) findViewById(R.id.frame_listview_bjbbs);
        titleView = (TextView) findViewById(R.id.titleTextView);
        titleView.setText("大家的宝贝");
        backButton = (Button) findViewById(R.id.backButton);

        askButton = (ImageView) findViewById(R.id.askButton);
        ViewHelper.expandTouchArea(askButton, 10, 10, 10, 10);

        bianjiTab = (TextView) findViewById(R.id.froum_bianji);
        luntanTab = (TextView) findViewById(R.id.froum_luntan);
        bianjiTab.setTextColor(getResources().getColor(R.color.litterred));
        bianjiTab.setText("大家的宝贝");
        luntanTab.setText("我的宝贝相册");
    }

    @Override
    protected void initListeners() {
        // The activity itself receives these clicks, and onClick dispatches on the view id.
        backButton.setOnClickListener(this);
        askButton.setOnClickListener(this);
        luntanTab.setOnClickListener(this);
        bianjiTab.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void releaseResources() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.backButton:
                // The same clearAllClicked-then-finish pair runs for the hardware back key in
                // onKeyDown, so both exit paths behave alike.
                answerService.clearAllClicked();
                finish();
                break;
            case R.id.askButton:
                showAddImageDialog();
                break;
            case R.id.froum_bianji:
                bianjiTab.setTextColor(getResources().getColor(R.color.litterred));
                titleView.setText(bianjiTab.getText().toString());
                luntanTab.setTextColor(getResources().getColor(R.color.black));
                emptyLayout.setVisibility(View.GONE);
                // Switching back reruns the whole load, which resets pageIndex to 2 and requests
                // the forum feed again.
                loadInitialData();
                break;
            case R.id.froum_luntan:
                showLuntanTab();
                break;
            default:
                break;
        }
    }

    /**
     * 处理论坛点击事件
     */
    private void showLuntanTab() {
        // Cleared before the network and login checks, so the my-album list stays empty until a
        // result arrives, even when offline or when the login screen opens.
        topicItems.clear();
        titleView.setText(luntanTab.getText().toString());
        bianjiTab.setTextColor(getResources().getColor(R.color.black));
        luntanTab.setTextColor(getResources().getColor(R.color.litterred));
        if (NetworkUtils.isNetworkAvailable(context)) {
            // My album needs a login. Otherwise LoginActivity is opened with request code 0, and a
            // successful result opens my album again in onActivityResult.
            if (PageExtra.isLogin()) {
                // A value of 1 switches requestTopics to the mytopics query, which carries the
                // uid.
                pageIndex = 1;
                topicListView.setVisibility(View.VISIBLE);
                bjListView.setVisibility(View.GONE);
                // The adapter is set again so the list is bound to topicItems each time this tab
                // opens.
                topicListView.setAdapter(topicAdapter);
                topicListView.showProgressTitle();
                topicListView.setFootImg(View.GONE, R.drawable.nvren_refresh_end);
                requestTopics(pageIndex, 0, 111);

            } else {
                startActivityForResult(new Intent(context, LoginActivity.class), 0);
            }
        } else {
            topicListView.setVisibility(View.GONE);
            bjListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            new ToastView().toast(this, R.drawable.nvren_pop_alert_btn, "无网络，请检查您的网络");
        }
    }

    /**
     * 图片上传提示
     */
    public void showAddImageDialog() {
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        // The layout is put on the window after show(), because AlertDialog builds its own content
        // on first show and would replace content set earlier.
        window.setContentView(R.layout.nvren_addimg_layout);
        Button camBtn = (Button) window.findViewById(R.id.camer_Button);
        Button localBtn = (Button) window.findViewById(R.id.localimg_Button);
        Button cancelBtn = (Button) window.findViewById(R.id.cancel_Button);
        camBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                dialog.cancel();
            }
        });
        localBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery path is started without a result, so nothing from PicActivity comes
                // back through onActivityResult.
                Intent intent = new Intent(BabyPhotoTopicsActivity.this, PicActivity.class);
                intent.putExtra("flag", 5);
                startActivity(intent);
                dialog.cancel();
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null || dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });

    }

    /**
     * Written by openCamera and read when the request-2 result arrives. It is the only link
     * between starting the camera and saving its picture, so it must survive until that result.
     */
    private Uri tempImageUri;

    /**
     * 调用相机拍照
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The current time in milliseconds makes the file name unique for each capture in the root
        // of external storage.
        tempImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                "tmp_contact_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
        try {
            intent.putExtra("return-data", true);
            // Request code 2 routes the capture to the save branch of onActivityResult. If no app
            // can handle the intent, the user sees a toast.
            startActivityForResult(intent, 2); // 开启摄像头
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort(context, "照相机开启失败");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely, including the dialog cancel at the
        // end.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Request 0 is the login screen started by showLuntanTab; after a successful
                    // login the my-album tab is opened again.
                    showLuntanTab();
                    break;
                case 1:
                    // Asks a crop activity for a 120x80 output of tempImageUri and sends its
                    // result to the same request-2 branch as the camera.
                    Intent cropIntent = new Intent("com.android.camera.action.CROP");
                    cropIntent.setDataAndType(tempImageUri, "image/*");
                    cropIntent.putExtra("crop", "true");
                    cropIntent.putExtra("outputX", 120);
                    cropIntent.putExtra("outputY", 80);
                    cropIntent.putExtra("aspectX", 1);
                    cropIntent.putExtra("aspectY", 1);
                    cropIntent.putExtra("scale", true);
                    cropIntent.putExtra("return-data", true);
                    startActivityForResult(cropIntent, 2);
                    break;
                case 2:
                    try {
                        // The 10-image cap is checked before saving. When it is reached, or when
                        // tempImageUri has no path, the method returns here and skips the dialog
                        // cancel below.
                        if (selectedImages != null && selectedImages.size() < 10) {
                            ContentResolver resolver = getContentResolver();
                            // Flag 0 sends saveImage down the MediaStore query path. If that
                            // throws, saveImage re-encodes the picture into the app image folder
                            // instead.
                            saveImage(tempImageUri, resolver, 0);
                            if (tempImageUri != null && StringUtils.isNotEmpty(tempImageUri.getPath())) {
                                File file = new File(tempImageUri.getPath());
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
                case 100:
                    // Request 100 is the detail page opened by openTopicDetail. Its returned rows
                    // are appended to the list whose code was stored in resultListType: 0 for my
                    // album, 1 for everyone's.
                    ArrayList<TopicItem> items = data.getParcelableArrayListExtra("items");
                    data.getStringExtra("time");
                    switch (resultListType) {
                        case 0:
                            topicItems.addAll(items);
                            topicAdapter.notifyDataSetChanged();
                            break;
                        case 1:
                            bjTopicItems.addAll(items);
                            bjAdapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            if (dialog != null || dialog.isShowing()) {
                dialog.cancel();
            }
        }
    }

    /**
     * 保存图片（转换成bitmap）
     */
    private void saveImage(Uri fileUri, ContentResolver resolver, int imageFlag) {
        ContentResolver cr = resolver;
        String filePath = null;
        FileOutputStream fos = null;
        try {
            // The path resolver is used only on API 19 and above when the flag is 1. Every other
            // call looks up the DATA column through managedQuery.
            if (Build.VERSION.SDK_INT >= 19 && imageFlag == 1) {
                filePath = FilePathResolver.getPath(this, fileUri);
            } else {
                Cursor cursor = managedQuery(fileUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                filePath = cursor.getString(column_index);
            }
        } catch (Exception e) {
            // Any failure to resolve a path lands here. The picture is then re-encoded into a new
            // file named by the current millisecond, under the app's image folder on external
            // storage.
            String photoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + AppConfig.getImagePath();
            String temp = String.valueOf(System.currentTimeMillis());
            filePath = photoPath + "/" + temp + ".jpg";
            File saveFile = new File(filePath);
            if (!saveFile.exists()) {
                try {
                    saveFile.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            InputStream boundsIn = null;
            InputStream dataIn = null;
            try {
                fos = new FileOutputStream(saveFile);
                int h = this.getWindowManager().getDefaultDisplay().getHeight();
                int w = this.getWindowManager().getDefaultDisplay().getWidth();
                Options opts = new Options();
                // The first decode reads only the width and height into opts. No pixels are
                // loaded, and the stream is used up, which is why a second stream is opened below.
                opts.inJustDecodeBounds = true;
                opts.inPurgeable = true;
                opts.inInputShareable = true;
                boundsIn = cr.openInputStream(fileUri);
                Bitmap bitmap = BitmapFactory.decodeStream(boundsIn, null, opts);
                // Scale is chosen against the screen when either side is larger. For
                // example, a 3000x4000 image on a 1080x1920 screen gives ceil(4000/1920)=3 and
                // ceil(3000/1080)=3, so inSampleSize is 3. Only if both ratios are 1 does the image
                // decode at full size.
                int zoomHeight = (int) Math.ceil(((float) opts.outHeight / h));
                int zoomWidth = (int) Math.ceil(((float) opts.outWidth / w));
                if (zoomHeight > 1 || zoomWidth > 1) {
                    if (zoomHeight > zoomWidth) {
                        opts.inSampleSize = zoomHeight;
                    } else {
                        opts.inSampleSize = zoomWidth;
                    }
                } else {
                    opts.inSampleSize = 1;
                }
                opts.inJustDecodeBounds = false;
                // A fresh stream is needed because the bounds pass consumed the first one.
                dataIn = cr.openInputStream(fileUri);
                bitmap = BitmapFactory.decodeStream(dataIn, null, opts);
                // Writes the scaled bitmap as JPEG at quality 60 into saveFile. That copy is what
                // the flag-0 branch below prefers when it exists.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            } catch (Exception e1) {
                // If re-encoding fails, nothing is added to selectedImages and PostActivity is not
                // opened; the user is told so.
                ToastUtils.showShort(context, "图片处理失败，请重新拍照");
                return;
            } finally {
                StreamUtils.closeQuietly(fos);
                StreamUtils.closeQuietly(boundsIn);
                StreamUtils.closeQuietly(dataIn);
            }
        }
        AddUploadImage imageMode = new AddUploadImage();
        if (imageFlag == 0) {
            // For a camera image, the re-encoded copy is used when its file exists, and the
            // original capture file is then removed. Otherwise the original uri and path are kept.
            if (new File(filePath).exists()) {
                imageMode.setUri(Uri.fromFile(new File(filePath)));
                imageMode.setPath(filePath);
                if (new File(fileUri.getPath()).isFile()) {
                    new File(fileUri.getPath()).delete();
                }
            } else {
                imageMode.setUri(fileUri);
                imageMode.setPath(fileUri.getPath());
            }
        } else {
            imageMode.setPath(filePath);
            imageMode.setUri(fileUri);
        }
        // Added to the static list before PostActivity opens.
        selectedImages.add(imageMode);
        Intent intent = new Intent(this, PostActivity.class);
        intent.putExtra("forumid", "483");
        intent.putExtra("forumtitle", "宝贝相册");
        startActivity(intent);
    }

    private void openTopicDetail(TopicItem item, int code, ArrayList<TopicItem> list, int index) {
        Intent intent = new Intent(this, WjArticleActivity.class);

        Bundle bd = new Bundle();
        bd.putParcelable("topic", item);
        // The whole list and the tapped position go along, so the detail page can start from that
        // row.
        bd.putParcelableArrayList("list", list);
        bd.putInt("type", 5);
        bd.putString("formId", String.valueOf(forumId));
        bd.putInt("startIndex", index - 1);

        intent.putExtras(bd);
        intent.putExtra("code", code);
        // Recorded so the request-100 result knows which list to append to.
        resultListType = code;
        startActivityForResult(intent, 100);
    }

    /**
     * 列表为空时显示空数据布局
     */
    private void updateEmptyState() {
        // Emptiness is judged by the everyone's list alone. When it has rows, only that list view
        // is made visible.
        if (bjTopicItems != null && bjTopicItems.size() < 1) {
            emptyLayout.setVisibility(View.VISIBLE);
            bjListView.setVisibility(View.GONE);
            topicListView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            topicListView.setVisibility(View.GONE);
            bjListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示新获取问题条数
     */
    private void showNewCount(ArrayList<TopicItem> netItems, List<TopicItem> localItems) {
        // Skipped when nothing was shown before, so a first load never toasts a count. For
        // example, local ids {1,2,3} and fetched ids {4,1,5} give count 2 and a toast of "新获取2条".
        if (localItems.size() > 0) {
            int count = 0;
            for (TopicItem item : netItems) {
                boolean isContains = false;
                for (TopicItem old : localItems) {
                    if (item.getTopicId() == old.getTopicId()) {
                        isContains = true;
                        break;
                    }
                }
                if (!isContains) {
                    count++;
                }
            }
            if (count > 0) {
                new ToastView().toast(this, R.drawable.nvren_pop_prompt_btn, "新获取" + count + "条");
            }
        }
    }

    /**
     * 加载更多数据，追加
     */
    private void appendNewTopics(ArrayList<TopicItem> newItems) {
        // Only rows whose topicId is not already listed are appended. For example, existing ids
        // {1,2} and new ids {2,3} add only 3. Nothing is appended while bjTopicItems is empty.
        if (newItems.size() > 0) {
            List<TopicItem> morelist = new ArrayList<TopicItem>();
            if (bjTopicItems.size() > 0) {
                for (int i = 0; i < newItems.size(); i++) {
                    boolean isContains = false;
                    for (int j = 0; j < bjTopicItems.size(); j++) {
                        if (newItems.get(i).getTopicId() == bjTopicItems.get(j).getTopicId()) {
                            isContains = true;
                            break;
                        }
                    }
                    if (!isContains) {
                        morelist.add(newItems.get(i));
                    }
                }
                bjTopicItems.addAll(morelist);
                refreshBjAdapter();
            }
        }
    }

    /**
     * 判断加载问题异常，提示用户
     */
    private boolean handleLoadError(Message msg) {
        // A what of -1 is an error with a toast, -2 is an error without one, and any other value
        // counts as success. A true return makes messageHandler skip updating the list.
        boolean hasError = true;
        if (msg.what == -1) {
            new ToastView().toast(this, R.drawable.nvren_pop_prompt_btn, "加载数据出错，请重试");
        } else if (msg.what == -2) {

        } else {
            hasError = false;
        }
        return hasError;
    }

    /**
     * 请求加载问题数据（pageindex为1时加载我的宝贝相册，否则加载大家的宝贝；start为已有数据条数）
     */
    public void requestTopics(int pageindex, int start, int type) {
        Map<String, String> params = new HashMap<String, String>();
        // Only today's date in yyyy-MM-dd form is used. It feeds the signature and is also sent as
        // applytime.
        SimpleDateFormat window = new SimpleDateFormat("yyyy-MM-dd");
        String time = window.format(new Date());
        // key is a signature over AppConfig.getPkey() followed by today's date, so it changes when
        // the date changes.
        String password = SignUtils.sign(AppConfig.getPkey() + time);
        String maxTime = null;
        if (pageindex == 1) {
            params.put("uid", PageExtra.getUid());
            params.put("siteid", SiteIds.siteId);
            params.put("from", "mytopics");
            if (topicItems.size() > 0) {
                // The lastTime of the last row shown becomes the time cursor, but only for a
                // load-more (type 222).
                maxTime = topicItems.get(topicItems.size() - 1).getLastTime();
            }
        } else {
            String SID = PageExtra.getSid();
            if (SID != null && !SID.equals("")) {
                // SID is sent only when it is non-empty.
                params.put("SID", PageExtra.getSid());
            }
            params.put("from", "forum");
            if (bjTopicItems.size() > 0) {
                maxTime = bjTopicItems.get(bjTopicItems.size() - 1).getLastTime();
            }
        }
        params.put("offset", String.valueOf(start));
        params.put("pictag", "1");
        params.put("verifytag", "0");
        params.put("newtag", "1");
        params.put("forumid", forumId + "");
        if (type == 222 && maxTime != null && !maxTime.equals("")) {
            // The time is URL-encoded because it is sent as a request value.
            params.put("time", URLEncoder.encode(maxTime));
        }
        // In the mytopics branch siteid is already present, and the map keeps this one value.
        params.put("siteid", SiteIds.siteId);
        // Pages are 20 rows. messageHandler compares the returned count against the same 20 to
        // decide which footer text to show.
        params.put("num", String.valueOf(20));
        params.put("key", password);
        params.put("applytime", time);
        // The result comes back asynchronously through messageHandler, with arg2 naming the list
        // and arg1 echoing type.
        topicLoader.loadTopics(pageindex, start, type, params);
    }

    /**
     * 更新编辑问题适配器
     */
    private void refreshBjAdapter() {
        // Builds the adapter on first use. Otherwise it hands over the list again and redraws.
        if (bjAdapter == null) {
            bjAdapter = new TopicListAdapter(this, bjTopicItems);
            bjListView.setAdapter(bjAdapter);
        } else {
            bjAdapter.setTopics(bjTopicItems);
            bjAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新论坛问题适配器
     */
    private void refreshTopicAdapter() {
        if (topicAdapter == null) {
            topicAdapter = new TopicListAdapter(this, topicItems);
            topicListView.setAdapter(topicAdapter);
        } else {
            topicAdapter.setTopics(topicItems);
            topicAdapter.notifyDataSetChanged();
        }
    }

    private MessageSink messageHandler = new MessageSink() {
        @Override
        public void sendMessage(Message message) {
            // obj holds the fetched rows, arg1 is the request type (111 replace, 222 append), and
            // what is compared both with the page size and, in handleLoadError, with the error
            // codes -1 and -2.
            ArrayList<TopicItem> topics = (ArrayList<TopicItem>) message.obj;
            int arg1 = message.arg1;
            int srart = message.what;
            switch (message.arg2) {
                case 1:// 我的宝贝论坛
                    // Fewer than 20 rows means the last page. For example, 12 rows show the end
                    // image with "已是最新数据", and 20 rows hide it and show "亲，上拉可以加载更多". Error codes
                    // are negative, so they also show the end footer.
                    if (srart < 20) {
                        topicListView.setFootImg(View.VISIBLE, R.drawable.nvren_refresh_end);
                        topicListView.setFootText("亲，已是最新数据");
                    } else {
                        topicListView.setFootImg(View.GONE, R.drawable.nvren_refresh_end);
                        topicListView.setFootText("亲，上拉可以加载更多");
                    }
                    if (arg1 == 111) {
                        topicListView.setFootHintViewVisi(View.VISIBLE);
                        topicListView.stopRefresh();
                        if (!handleLoadError(message)) {
                            if (topicRefreshing) {
                                // New rows are counted before the clear, while topicItems still
                                // holds the old rows to compare against.
                                showNewCount(topics, topicItems);
                            }
                            topicItems.clear();
                            topicItems.addAll(topics);
                            refreshTopicAdapter();
                        }
                    } else if (arg1 == 222) {
                        topicListView.stopLoadMore();
                        if (!handleLoadError(message)) {
                            // My-album rows are appended exactly as delivered, with no duplicate
                            // check, unlike the everyone's list.
                            topicItems.addAll(topics);
                            refreshTopicAdapter();
                        }
                    }
                    break;
                case 2: // 大家的宝贝 (问题)
                    if (srart < 20) {
                        bjListView.setFootImg(View.VISIBLE, R.drawable.nvren_refresh_end);
                        bjListView.setFootText("亲，已是最新数据");
                    } else {
                        bjListView.setFootImg(View.GONE, R.drawable.nvren_refresh_end);
                        bjListView.setFootText("亲，上拉可以加载更多");
                    }
                    if (arg1 == 111) {
                        bjListView.stopRefresh();
                        bjListView.setFootHintViewVisi(View.VISIBLE);
                        if (!handleLoadError(message)) {
                            if (bjRefreshing) {
                                // Same order as for my album: count first, then replace.
                                showNewCount(topics, bjTopicItems);
                            }
                            bjTopicItems.clear();
                            bjTopicItems.addAll(topics);
                            refreshBjAdapter();
                        }
                    } else if (arg1 == 222) {
                        bjListView.stopLoadMore();
                        if (!handleLoadError(message)) {
                            appendNewTopics(topics);// 将新数据追加进Adapter中
                            updateEmptyState();// 更新emptyLayout显示状态
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Declared after messageHandler, so field initialization runs the handler's initializer first
     * and the loader receives a non-null sink.
     */
    private TopicLoader topicLoader = new TopicLoader(this, messageHandler);

    /**
     * ListView的OnItemClick监听,进入问题详细页
     */
    private OnItemClickListener bjItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TopicItem topic = null;
            // A row may be the title TextView itself or a layout that contains it. In both cases
            // the TopicItem is read from that TextView's tag, and a row without one is ignored.
            if (view instanceof TextView) {
                topic = (TopicItem) view.getTag();
            } else {
                topic = (TopicItem) ((TextView) view.findViewById(R.id.bbs_listitem_title)).getTag();
            }
            if (topic != null) {
                // Code 1 records the everyone's list as the list that will receive rows returned
                // from the detail page.
                openTopicDetail(topic, 1, bjTopicItems, position);
            }
        }

    };

    /**
     * ListView的OnItemClick监听,进入问题详细页
     */
    private OnItemClickListener topicItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TopicItem topic = null;
            if (view instanceof TextView) {
                topic = (TopicItem) view.getTag();
            } else {
                topic = (TopicItem) ((TextView) view.findViewById(R.id.bbs_listitem_title)).getTag();
            }
            if (topic != null) {
                // The row is marked and the adapter redrawn before leaving, so the mark is already
                // shown on return. Only my-album rows are marked.
                answerService.markClicked(topic.getTopicId());
                topicAdapter.notifyDataSetChanged();
                openTopicDetail(topic, 0, topicItems, position);
            }
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key gets the same clear-then-finish handling as the title bar back button,
            // and returning true consumes the event.
            answerService.clearAllClicked();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
