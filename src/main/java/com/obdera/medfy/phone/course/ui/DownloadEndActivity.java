/*
 * Lists the downloaded videos of one courseware and lets the user open them, re-download them, or
 * delete them in batches. initData reads five intent extras and builds a DownloadManager with a
 * DownloadCallback. That callback writes progress to the download table and processes each
 * finished file. onResume reloads the items list from PlaylistHelper, rebuilds the adapter and
 * registers a DownloadReceiver, which onPause unregisters. The items list, selectedCount and
 * validCount are shared by the adapter, the item clicks and the select-all and delete bar. A batch
 * delete runs on a worker thread and posts message 101 so the list refresh runs through the
 * handler.
 */
package com.obdera.medfy.phone.course.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.analysis.AnalysisAgent;
import com.obdera.classroom.cwarepackage.download.DownloadHelper;
import com.obdera.classroom.cwarepackage.download.DownloadSettings;
import com.obdera.classroom.cwarepackage.download.DownloadUrlBuilder;
import com.obdera.classroom.cwarepackage.zip.CwareUnzipper;
import com.obdera.download.down.DownloadListener;
import com.obdera.download.down.DownloadManager;
import com.obdera.download.down.DownloadTask;
import com.obdera.encode.Encode;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.config.SiteConfig;
import com.obdera.frame.crypto.FileCipher;
import com.obdera.frame.db.DatabaseHelper;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.FileUtils;
import com.obdera.frame.utils.KeyUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.frame.widget.DialogUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.SplashActivity;
import com.obdera.medfy.phone.course.adapter.DownloadEndListAdapter;
import com.obdera.medfy.phone.course.db.CourseDataManager;
import com.obdera.medfy.phone.course.db.PlaylistHelper;
import com.obdera.medfy.phone.course.entity.CwareVideo;
import com.obdera.medfy.phone.course.player.PlayController;
import com.obdera.medfy.phone.course.task.PaperDownloader;
import com.obdera.medfy.phone.personal.ui.SettingDownloadActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 下载完成页面
 *
 */
public class DownloadEndActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private DownloadEndListAdapter adapter;
    // 头部标题栏元素
    private TextView barLeft;
    private TextView barTitle;
    private TextView barRight;

    private View deleteLayout;
    private Button allButton;
    private Button deleteButton;

    /**
     * Holds CwareVideo entries mixed with other objects; onItemClick ignores String entries.
     * loadDownloadedVideos replaces the list, and the same list goes to the adapter and,
     * serialized, to PlayController.
     */
    private ArrayList<Object> items = new ArrayList<Object>();
    /**
     * Counts only the CwareVideo entries in items, so the select-all state compares selectedCount
     * with this number rather than with items.size().
     */
    private int validCount;

    /**
     * Passed to the adapter constructor, so a change only shows after refreshList builds a new
     * adapter.
     */
    private boolean editMode = false;
    /**
     * Kept up to date step by step: onItemClick adds or subtracts one, toggleSelectAll recounts
     * from zero, and a finished batch delete resets it to zero.
     */
    private int selectedCount = 0;
    private boolean allSelected = false;

    private String classTitle;
    /**
     * 课程下的科目Id
     */
    private String subjectId;
    /**
     * 课程Id
     */
    private String cwId;
    private String cwareId;
    private String cwareUrl;
    /**
     * 删除中
     */
    private boolean deleting = false;
    /**
     * 管理下载任务
     */
    private DownloadManager downloadManager;
    /**
     * Created once on the first registerReceiver call and reused, with its filter, across every
     * resume and pause.
     */
    private DownloadReceiver receiver;
    private IntentFilter receiverFilter;
    private LocalBroadcastManager broadcastManager;

    /**
     * 列表界面回调
     */
    private DownloadEndListAdapter.OnDownloadClickListener adapterCallback = new DownloadEndListAdapter.OnDownloadClickListener() {

        // Reacts to a download tap in the adapter by building a new DownloadTask from the cware
        // and video ids. It goes on only when isBefore(end, start) is true and CourseDataManager
        // reports the video valid; otherwise nothing happens and no message is shown. With no
        // network it shows a toast. On Wi-Fi it goes straight to performDownload. On mobile data
        // it either shows the Wi-Fi-only dialog or a confirm dialog whose confirm button leads to
        // performDownload.
        @Override
        public void onDownloadClick(final CwareVideo video) {
            final DownloadTask newTask = new DownloadTask(video.getCwareId(), video.getVideoId());
            // Computed once here and carried through both dialogs, so the type that startDownload
            // later uses is the one worked out at tap time.
            final int downloadType = DownloadHelper.getDownloadType(video);

            final DownloadTask task = newTask;
            // The task is attached to the video before any dialog opens; performDownload later
            // looks for this task in the manager's queue.
            video.setDownloadTask(task);
            // 是否过期
            if (isBefore(video.getEndTime(), video.getStartTime())
                    && CourseDataManager.isVideoValid(cwareId, video.getVideoId())) {
                if (NetworkUtils.isConnected(activity)) {
                    // 非wifi网络
                    if (!NetworkUtils.isWifi(activity)) {
                        // 是否仅wifi环境下下载?
                        if (DownloadSettings.isWifiOnly()) {
                            // When the Wi-Fi-only setting is on, mobile-data downloads stop here;
                            // the dialog offers a route to SettingDownloadActivity instead.
                            showWifiOnlyDialog();
                        } else {
                            final CourseDialog dialog = new CourseDialog(activity);
                            dialog.show();
                            CourseDialog.ContentLayout view = dialog.getContentView();
                            view.titleView.setText("");
                            view.messageView.setText("\u60a8\u5c06\u4f7f\u7528\u6d41\u91cf\u8fdb\u884c\u4e0b\u8f7d\uff0c\u8fd0\u8425\u5546\u53ef\u80fd\u4f1a\u6536\u53d6\u60a8\u7684\u6d41\u91cf\u8d39\u7528\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u7ee7\u7eed");
                            view.cancelButton.setText("");
                            view.confirmButton.setText("\u7ee7\u7eed\u7528\u6d41\u91cf\u4e0b\u8f7d");
                            view.cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                }
                            });
                            // Confirm closes this dialog before performDownload opens its own, so
                            // only one dialog is on screen at a time.
                            view.confirmButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                    performDownload(video, task, downloadType);
                                }
                            });
                        }
                    } else {
                        performDownload(video, task, downloadType);
                    }
                } else {
                    ToastUtils.showCenteredLong(activity, R.string.global_no_internet);
                }
            }
        }

        /**
         * 执行下载，先确认是否覆盖已下载文件
         *
         */
        private void performDownload(final CwareVideo video, final DownloadTask task, final int downloadType) {
            // A second confirmation; only its confirm button changes any state, and cancel just
            // closes it.
            final CourseDialog dialog = new CourseDialog(activity);
            dialog.show();
            CourseDialog.ContentLayout view = dialog.getContentView();
            view.titleView.setText("");
            view.messageView.setText("");
            view.cancelButton.setText("");
            view.confirmButton.setText("");
            view.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            view.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On confirm, an already queued task is first passed to updateTask. Everything
                    // after that runs only when the download status is 1 or 4; for any other
                    // status, confirm does no more than the queue update.
                    dialog.cancel();
                    // 判断下载队列是否已有
                    if (downloadManager.getTasks().contains(task)) {
                        // 取消原先下载
                        downloadManager.updateTask(video);
                    }
                    // 清除业务对应的下载进度记录
                    if (video.getDownloadStatus() == 1 || video.getDownloadStatus() == 4) {
                        // Removing the stored progress record first lets startDownload write a
                        // fresh record for the new download.
                        CourseDataManager.deleteVideoRecord(video.getCwareId(), video.getVideoId());
                        try {
                            // Analytics errors are swallowed so they cannot stop the re-download.
                            AnalysisAgent.recordDelete(PageExtra.getUid(), video.getCwareId(), video.getVideoId());
                        } catch (Exception e) {

                        }
                        // The old task is dropped, and size, media type and path are reset so the
                        // video looks as if it had never been downloaded.
                        downloadManager.deleteTask(video);
                        video.setDownloadStatus(0);
                        video.setMediaType(-1);
                        video.setDownloadSize(0);
                        video.setSize(0);
                        // The empty path makes startDownload build a new path under the download
                        // directory and save a new download record.
                        video.setDownloadPath("");

                        // The list is reloaded and rebuilt before the new download starts, so the
                        // reset entry is shown at once.
                        loadDownloadedVideos();
                        refreshList();
                        String dir = DownloadHelper.getDownloadPath(activity);
                        // With no download directory, the reset above still stands but no new
                        // download starts.
                        if (StringUtils.isNotEmpty(dir)) {
                            startDownload(video, dir, downloadType);
                        }
                    }
                }
            });

        }
    };


    @Override
    protected void initContentView() {
        setContentView(R.layout.download_end_layout);
    }

    @Override
    protected void initData() {
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        classTitle = getIntent().getStringExtra("classTitle");
        cwareId = getIntent().getStringExtra("cwareID");
        cwareUrl = getIntent().getStringExtra("cwareurl");
        cwId = getIntent().getStringExtra("cwid");
        subjectId = getIntent().getStringExtra("subjectID");
        // 必要参数都不为空时初始化，否则提示并退出
        if (StringUtils.isNotEmpty(subjectId) && StringUtils.isNotEmpty(classTitle) && StringUtils.isNotEmpty(cwareId)
                && StringUtils.isNotEmpty(cwareUrl) && StringUtils.isNotEmpty(cwId)) {
            // 初始化下载管理器
            int threadCount = DownloadSettings.isMultiThread() ? 4 : 2;
            // Uses 4 threads when the multi-thread setting is on and 2 when it is off. The
            // DownloadCallback passed here stores progress and processes finished files for tasks
            // started from this screen.
            downloadManager = new DownloadManager(activity, threadCount, SplashActivity.class, new DownloadCallback());
        } else {
            ToastUtils.showLong(activity, "");
            // Runs when any of the five extras is missing or empty; the activity closes without
            // building a manager.
            finish();
        }
    }

    @Override
    protected void initViews() {
        barLeft = (TextView) findViewById(R.id.bar_left);
        barTitle = (TextView) findViewById(R.id.bar_title);
        barRight = (TextView) findViewById(R.id.bar_right);
        // Enlarges the tap area by 80 on each side of the back view.
        ViewUtils.expandTouchArea(barLeft, 80, 80, 80, 80);
        // bar_right is taken out of its parent and put into a new RelativeLayout that fills the
        // width, is centered vertically and sits at the right edge; the wrapper is then added back
        // to the old parent.
        RelativeLayout parent = (RelativeLayout) barRight.getParent();
        parent.removeView(barRight);
        RelativeLayout rl = new RelativeLayout(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl.setLayoutParams(layoutParams);
        rl.addView(barRight);
        parent.addView(rl);
        // The touch area is enlarged after the view is moved into its new parent.
        ViewUtils.expandTouchArea(barRight, 80, 80, 80, 80);

        listView = (ListView) findViewById(R.id.download_end_list);
        deleteLayout = findViewById(R.id.deleteLayout);
        allButton = (Button) findViewById(R.id.all_button);
        deleteButton = (Button) findViewById(R.id.delete_button);

        // Multi-line so that the two differently sized spans of the title can sit on separate
        // lines.
        barTitle.setSingleLine(false);
        // 设置课程标题
        String fullTitle = "" + classTitle;
        SpannableString sp = new SpannableString(fullTitle);
        sp.setSpan(new AbsoluteSizeSpan(18, true), 0, "".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(12, true), "".length() + 1, fullTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        barTitle.setText(sp);
        barRight.setText("");
    }

    @Override
    protected void initListeners() {
        // All four views send their clicks to this activity's onClick, which picks the action by
        // view id.
        barRight.setOnClickListener(this);
        barLeft.setOnClickListener(this);
        allButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initEvents() {

        // Built on the main thread in initEvents, so message 101 sent by the delete thread runs
        // refreshSelection and refreshList on that thread. Any other message code is passed to the
        // superclass untouched.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 101:
                        refreshSelection();
                        refreshList();
                        break;
                    default:
                }


                super.handleMessage(msg);
            }
        };
    }

    /**
     * 获取已下载视频列表
     */
    @SuppressWarnings("unchecked")
    private void loadDownloadedVideos() {
        //获取视频列表
        String key = KeyUtils.getKey(activity);
        // Replaces items with a new list from PlaylistHelper for this cware, user and subject,
        // decoded with the key from KeyUtils.
        items = PlaylistHelper.getDownloadedVideos(cwareId, key, PageExtra.getUid(), subjectId);

        // Recounted from zero on each load. Example: two CwareVideo entries and one String entry
        // give validCount 2.
        validCount = 0;
        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);
            // Null entries and entries of any other type are not counted.
            if (o != null && o instanceof CwareVideo) {
                validCount++;

            }
        }

    }

    /**
     * 刷新下载列表
     */
    private void refreshList() {
        // A new adapter is built on each call, which is how edit mode and a reloaded items list
        // reach the screen. An empty or null list instead shows a toast, clears the adapter,
        // leaves edit mode and hides the delete bar.
        if (items != null && items.size() > 0) {
            adapter = new DownloadEndListAdapter(activity, items, editMode);
            adapter.setOnDownloadClickListener(adapterCallback);
            listView.setAdapter(adapter);
        } else {
            ToastUtils.showCenteredShort(activity, "\u6ca1\u6709\u5df2\u4e0b\u8f7d\u8bfe\u7a0b");
            listView.setAdapter(null);
            editMode = false;
            deleteLayout.setVisibility(View.GONE);
            barRight.setText("");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Switches to the shared manager instance, then reloads and redraws so that downloads
        // finished while the screen was hidden appear.
        downloadManager = DownloadManager.getInstance();
        loadDownloadedVideos();
        refreshList();
        // Registered on every resume to pair with the unregister in onPause.
        registerReceiver();
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause; receiver is not null here because onResume has always
        // registered it first.
        broadcastManager.unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        // Created only on the first call; later calls re-register the same receiver and filter.
        if (receiver == null) {
            receiver = new DownloadReceiver();
            receiverFilter = new IntentFilter();
            // Listens only for the download update broadcast sent on the local broadcast manager.
            receiverFilter.addAction("com.obdera.frame.downloadUpdate");
        }
        broadcastManager.registerReceiver(receiver, receiverFilter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_button:
                toggleSelectAll();
                break;
            case R.id.delete_button:
                deleteSelected();
                break;
            case R.id.bar_left:
                // Finishes first, then overrides the exit transition with the back animation.
                finish();
                // 界面动画
                overridePendingTransition(R.anim.major_anim, R.anim.activity_left_out);
                break;
            case R.id.bar_right:
                // Switches edit mode and the delete bar; refreshList then builds a new adapter so
                // the rows show or hide their check marks. Checked flags and selectedCount are not
                // reset here.
                if (editMode) {
                    editMode = false;
                    deleteLayout.setVisibility(View.GONE);
                    barRight.setText("");
                } else {
                    editMode = true;
                    deleteLayout.setVisibility(View.VISIBLE);
                    barRight.setText("");
                }
                refreshList();
                break;

            default:
                break;
        }
    }

    /**
     * 启动下载任务
     *
     * @param saveDir      保存路径
     * @param downloadType 下载类型
     */
    private void startDownload(CwareVideo video, String saveDir, int downloadType) {
        // Videos of type "3" do not go through the DownloadManager. They are fetched by a
        // PaperDownloader using the course URL, a download record is saved, and the status is set
        // to 1 at once.
        if ("3".equals(video.getVideoType())) {

            Logger2.log(tag, "\u4ec5\u8bb2\u4e49\uff0c\u4e0b\u8f7d\u8bb2\u4e49");
            String downloadUrl = CourseDataManager.getCwareUrl(cwareId);
            String path = video.getDownloadPath();
            if (StringUtils.isEmpty(path)) {
                // Builds the path as saveDir, then the cware id, then the file-safe form of the
                // video id; for example, saveDir D with cware c1 and video v1 gives D/c1/ followed
                // by toFileName("v1"). An existing path is kept.
                path = saveDir + File.separator + video.getCwareId() + File.separator
                        + StringUtils.toFileName(video.getVideoId());
            }
            // The directory must exist before PaperDownloader writes into it.
            FileUtils.createDirs(path);
            new PaperDownloader(getApplicationContext(), downloadUrl, new DownloadTask(video.getCwareId(), video
                    .getVideoId()), path);
            CourseDataManager.saveDownloadRecord(cwareId, video.getVideoId(), downloadType,
                    PageExtra.getUid(), path, "");
            video.setDownloadStatus(1);
            video.setDownloadPath(path);
            refreshList();
        } else {
            video.setMediaType(downloadType);
            // An empty URL means no file is available yet; the user gets a toast and no task is
            // queued.
            String url = DownloadUrlBuilder.build(video, downloadType, PageExtra.getSid());
            if (StringUtils.isEmpty(url)) {
                ToastUtils.showCenteredShort(activity, "\u60a8\u8981\u4e0b\u8f7d\u7684\u6587\u4ef6\u6b63\u5728\u5236\u4f5c\u4e2d\uff0c\u6682\u4e0d\u63d0\u4f9b\u4e0b\u8f7d\uff01");
            } else {
                // A .zip suffix in the file name is what later sends the finished file to the
                // unzip branch of onFileDownloaded.
                if (url.contains(".zip")) {
                    video.setFileName(video.getVideoName() + ".zip");
                } else {
                    video.setFileName(video.getVideoName());
                }
                fillDownloadInfo(video);

                // The same URL-encode setting also picks the encoding branch in onFileDownloaded,
                // so both steps follow one setting.
                if (DownloadSettings.isUrlEncode()) {
                    video.setDownloadUrl(StringUtils.convertUrl(url));
                } else {
                    video.setDownloadUrl(url);
                }
                // A record is saved only when the video has no path yet; a re-download after
                // performDownload always lands here because the path was cleared there.
                if (StringUtils.isEmpty(video.getDownloadPath())) {
                    String path = saveDir + File.separator + video.getCwareId() + File.separator
                            + StringUtils.toFileName(video.getVideoId());

                    CourseDataManager.saveDownloadRecord(cwareId, video.getVideoId(), downloadType,
                            PageExtra.getUid(), path, "");
                    video.setDownloadPath(path);

                }
                try {
                    AnalysisAgent.recordDownload(PageExtra.getUid(), cwareId, video.getVideoId());
                } catch (Exception e) {

                }

                // From here the manager runs the download and reports back through
                // DownloadCallback and the update broadcast.
                downloadManager.addTask(video);
            }
        }
    }


    /**
     * 填充视频类CwareVideo 中 与 下载相关的 字段
     */
    private void fillDownloadInfo(CwareVideo video) {
        // Fills in the user, school and site fields that the download machinery needs alongside
        // the URL.
        video.setUserId(PageExtra.getUid());
        video.setSchoolId(PageExtra.getSchoolId());
        video.setSiteKey(SiteConfig.getSiteUrl());
    }

    private void showWifiOnlyDialog() {
        final CourseDialog dialog = new CourseDialog(activity);
        dialog.show();
        CourseDialog.ContentLayout view = dialog.getContentView();
        view.titleView.setText("");
        view.messageView.setText("\u7cfb\u7edf\u8bbe\u7f6e\u4e86\u4ec5\u5728wifi\u73af\u5883\u4e0b\u4e0b\u8f7d\uff0c\u5982\u9700\u4f7f\u7528\u6d41\u91cf\u4e0b\u8f7d\uff0c\u8bf7\u5230\u201c\u6211\u7684\u201d-\u201c\u8bbe\u7f6e\u201d-\u201c\u4e0b\u8f7d\u8bbe\u7f6e\u201d\u4e2d\u8fdb\u884c\u8c03\u6574\u3002");
        view.cancelButton.setText("");
        view.confirmButton.setText("");
        // Confirm closes the dialog and opens SettingDownloadActivity, where the Wi-Fi-only option
        // can be changed.
        view.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent intent = new Intent(activity, SettingDownloadActivity.class);
                startActivity(intent);
                // 界面动画
                overridePendingTransition(R.anim.activity_left_in, R.anim.major_anim);
            }
        });
    }

    /**
     * 判断两个时间的前后时间
     *
     * @param endTime   结束时间
     * @param startTime 开始时间
     * @return 结束时间不为空且开始时间早于结束时间 返回true
     */
    public boolean isBefore(String endTime, String startTime) {
        // Returns false when endTime is empty or either string fails to parse with yyyy-MM-dd
        // HH:mm:ss. Because Date.before is strict, equal start and end times also give false,
        // while a start one second earlier gives true.
        boolean isBefore = false;
        if (StringUtils.isNotEmpty(endTime)) {
            try {
                isBefore = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime).before(
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return isBefore;
    }


    /**
     * 全选/取消全选
     */
    private void toggleSelectAll() {
        // The count is rebuilt from scratch. Clearing leaves it at 0; selecting adds one per
        // CwareVideo, so it ends equal to validCount and refreshSelection keeps the all button
        // checked.
        selectedCount = 0;
        if (allSelected) {
            allSelected = false;
            for (Object object : items) {
                if (object instanceof CwareVideo) {
                    ((CwareVideo) object).setChecked(false);
                }
            }

            allButton.setBackgroundResource(R.drawable.checkbox_unselected);
        } else {
            allSelected = true;
            for (Object object : items) {
                if (object instanceof CwareVideo) {
                    ((CwareVideo) object).setChecked(true);
                    selectedCount++;
                }
            }
            allButton.setBackgroundResource(R.drawable.checkbox_selected);
        }
        // Updates the delete label and the all button, then redraws the existing adapter without
        // rebuilding it.
        refreshSelection();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除选中项
     */
    private void deleteSelected() {
        // Runs only when no delete is in progress, at least one item is checked and items exists.
        if (!deleting && selectedCount != 0 && items != null) {
            deleting = true;
            final ProgressDialog progressDialog = DialogUtils.createSpinnerDialog(this.activity,
                    "\u6279\u91cf\u5220\u9664\u5904\u7406\u4e2d...");
            // Not cancelable, so the screen stays blocked until the worker thread closes the
            // dialog.
            progressDialog.setCancelable(false);
            progressDialog.show();
            new Thread() {
                @Override
                public void run() {
                    // For each checked video, the progress record is removed, the file directory
                    // is deleted when a path is set, and an analytics event is logged, with its
                    // errors ignored.
                    for (Object object : items) {
                        if (object != null && object instanceof CwareVideo) {
                            CwareVideo video = (CwareVideo) object;
                            if (video.isChecked()) {
                                // 删除本地缓存进度
                                CourseDataManager.deleteVideoRecord(cwareId, video.getVideoId());
                                if(StringUtils.isNotEmpty(video.getDownloadPath())){
                                    FileUtils.deleteDir(video.getDownloadPath());
                                }
                                try {
                                    AnalysisAgent.recordDelete(PageExtra.getUid(), cwareId, video
                                            .getVideoId());
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                    // After the loop the count is reset and items is reloaded from storage, so
                    // deleted videos drop out.
                    selectedCount = 0;
                    loadDownloadedVideos();
                    // The worker thread does not touch the list views itself; the handler's 101
                    // case refreshes the selection and the list.
                    handler.sendEmptyMessage(101);
                    progressDialog.cancel();
                    deleting = false;
                }
            }.start();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes items directly, so non-video entries keep their place in the list;
        // String entries do nothing when tapped.
        Object object = items.get(position);
        if (object instanceof String) {
            return;
        }
        if (object != null) {
            CwareVideo selectedVideo = (CwareVideo) items.get(position);
            if (editMode) {
                // 选中按钮
                selectedVideo.setChecked(!selectedVideo.isChecked());
                if (selectedVideo.isChecked()) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }
                refreshSelection();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Outside edit mode, type "3" opens PaperActivity; other videos open the player
                // only when checkDownloadFile accepts the stored path.
                if ("3".equals(selectedVideo.getVideoType())) {
                    openPaper(selectedVideo.getDownloadPath(), selectedVideo.getVideoId());
                } else if (DownloadHelper.checkDownloadFile(activity, selectedVideo.getDownloadPath())) {
                    // 打开视频
                    openPlayer(position);
                }
            }
        }
    }

    /**
     * 刷新勾选量
     */
    private void refreshSelection() {

        if (selectedCount > 0) {
            // The delete label shows the count only while it is above zero.
            deleteButton.setText("" + selectedCount + " )");
        } else {
            deleteButton.setText("");
        }
        // Select-all state comes only from this equality; checking each video one by one turns the
        // all button on without toggleSelectAll.
        if (selectedCount == validCount) {
            allSelected = true;
            allButton.setBackgroundResource(R.drawable.checkbox_selected);
        } else {
            allSelected = false;
            allButton.setBackgroundResource(R.drawable.checkbox_unselected);
        }
    }

    /**
     * 打开播放器界面
     */
    private void openPlayer(int position) {
        Intent intent = new Intent(this, PlayController.class);
        Bundle bundle = new Bundle();
        // The index is the position in items, which can include non-video entries, and the whole
        // items list is sent along with it.
        bundle.putInt("index", position);
        bundle.putString("cwID", cwId);
        bundle.putString("cwareID", cwareId);
        bundle.putString("cwareUrl", cwareUrl);
        bundle.putString("cName", classTitle);
        bundle.putString("subjectID", subjectId);
        bundle.putSerializable("videos", items);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openPaper(String localPath, String videoID) {
        // Opens PaperActivity with the video's local path and the course ids and URL.
        Intent intent = new Intent(this, PaperActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("videoID", videoID);
        bundle.putString("cwareID", cwareId);
        bundle.putString("cwareUrl", cwareUrl);
        bundle.putString("videoName", classTitle);
        bundle.putString("downloadPath", localPath);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void releaseResources() {

    }


    /**
     * DownloadCallback 描述: 下载任务回调
     *
     */
    private class DownloadCallback implements DownloadListener {
        /**
         * Each callback updates the download table row matched by cwareID and _id, where _id is
         * the task's video id.
         */
        @Override
        public void onDownloadSizeChanged(DownloadTask task, int size) {
            Object[] args = {size, task.getCwareId(), task.getVideoId()};
            DatabaseHelper.getInstance().execSQL(
                    "update download set downloadsize = ? where cwareID = ? and _id = ?", args);
        }

        @Override
        public void onTotalSizeChanged(DownloadTask task, int size) {
            Object[] args = {size, task.getCwareId(), task.getVideoId()};
            DatabaseHelper.getInstance().execSQL(
                    "update download set size = ? where cwareID = ? and _id = ?", args);
        }

        @Override
        public void onDownloadComplete(DownloadTask task) {
            // Marks the row as downloaded and copies the total size into downloadsize, so progress
            // reads as full.
            Object[] args = {task.getCwareId(), task.getVideoId()};
            DatabaseHelper
                    .getInstance()
                    .execSQL(
                            "update download set downloadsize = size,isdownload = 1 where cwareID = ? and _id = ?",
                            args);
        }

        /**
         * Returns true whenever processing the finished file fails and false otherwise. Zip files
         * are unzipped with the course URL and the device key, and any unzip result other than 1
         * counts as a failure. Other files also start a PaperDownloader into the same directory,
         * then are encoded according to the URL-encode setting.
         */
        @Override
        public boolean onFileDownloaded(File file, DownloadTask task) {
            boolean result = false;
            if (file.getName().contains(".zip")) {
                Logger2.log(tag, "");
                // 处理zip包
                String zipPath = file.getAbsolutePath();
                String courseKey = CourseDataManager.getCwareUrl(task.getCwareId());
                if (CwareUnzipper.unzip(getApplicationContext(), zipPath, courseKey,
                        KeyUtils.getKey(getApplicationContext())) != 1) {
                    result = true;
                }
            } else {
                Logger2.log(tag, "");
                // 处理视频，重命名
                String downloadUrl = CourseDataManager.getCwareUrl(task.getCwareId());
                new PaperDownloader(getApplicationContext(), downloadUrl, task, file.getParentFile()
                        .getPath());
                if (DownloadSettings.isUrlEncode()) {
                    try {
                        // Re-encodes the file in place with the device key, then renames it to
                        // videofile.mp4; any exception marks the result as failed.
                        Encode.reEncodefile4self(file.getPath(), KeyUtils.getKey(getApplicationContext()));
                        new File(file.getParent(), file.getName()).renameTo(new File(file
                                .getParent(), "videofile.mp4"));
                    } catch (Exception e) {
                        Logger2.log(tag, "");
                        e.printStackTrace();
                        result = true;
                    }
                } else {
                    try {
                        // Without URL encoding, the file is encrypted into videofile.dat beside
                        // it; only after encryption succeeds is the original deleted.
                        File destFile = new File(file.getParent(), "videofile.dat");
                        InputStream inputStream = new FileInputStream(file);
                        boolean encrypted = FileCipher.encryptStream(inputStream, destFile,
                                KeyUtils.getKey(getApplicationContext()));
                        inputStream.close();
                        if (encrypted) {
                            FileUtils.deleteFile(file.getAbsolutePath());
                            new File(file.getParent(), file.getName()).renameTo(new File(file
                                    .getParent(), "videofile.mp4"));
                        } else {
                            result = true;
                        }
                    } catch (Exception e) {
                        Logger2.log(tag, "");
                        e.printStackTrace();
                        result = true;
                    }
                }
            }
            return result;
        }

        @Override
        public boolean shouldStopDownload() {
            // 非wifi网络且设置了仅wifi下载时返回true
            return !NetworkUtils.isWifi(getApplicationContext())
                    && DownloadSettings.isWifiOnly();
        }
    }

    /**
     * 接收下载任务的广播
     */
    public class DownloadReceiver extends BroadcastReceiver {
        /**
         * One Toast is reused for the storage error, so repeated broadcasts update the same toast
         * instead of stacking new ones.
         */
        private Toast toast;

        @Override
        public void onReceive(Context context, Intent intent) {
            // cmd -1 carries an errorType that picks the message, 8 reloads and redraws the list,
            // and 0 shows a toast only when the network is really down.
            int cmd = intent.getIntExtra("cmd", -1);
            // Refreshes the field with the shared manager on every broadcast.
            downloadManager = DownloadManager.getInstance();
            switch (cmd) {
                case -1:
                    // 下载错误
                    int errorType = (Integer) intent.getSerializableExtra("errorType");
                    switch (errorType) {
                        case 15:
                            // Shown only when ViewUtils allows a toast, and then centered.
                            if (ViewUtils.canShowToast()) {
                                if (toast == null) {
                                    toast = Toast.makeText(context,
                                            "\u9ed8\u8ba4\u4e0b\u8f7d\u8def\u5f84\u6240\u5728SD\u5361\u7a7a\u95f4\u4e0d\u8db3",
                                            Toast.LENGTH_SHORT);
                                } else {
                                    toast.setText("\u9ed8\u8ba4\u4e0b\u8f7d\u8def\u5f84\u6240\u5728SD\u5361\u7a7a\u95f4\u4e0d\u8db3");
                                }
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            break;
                        case 14:
                            ToastUtils.showCenteredShort(context, "\u4e0b\u8f7d\u5730\u5740\u6216\u5b58\u50a8\u8def\u5f84\u4e3a\u7a7a");
                            break;
                        case 13:
                            ToastUtils.showCenteredShort(context, "");
                            break;
                        case 12:
                            ToastUtils.showCenteredShort(context, "");
                            break;
                        case 11:
                            ToastUtils.showCenteredShort(context, "\u4e0b\u8f7d\u5b8c\u6210\u5904\u7406\u5f02\u5e38\uff0c\u8bf7\u5c1d\u8bd5\u5728\u3010\u4e0b\u8f7d\u8bbe\u7f6e\u3011\u4e2d\u5f00\u542f\u5907\u7528\u4e0b\u8f7d\u901a\u9053");
                            break;
                        default:
                            break;
                    }
                    break;
                case 8:
                    loadDownloadedVideos();
                    refreshList();
                    break;
                case 0: // 网络断开
                    if (!NetworkUtils.isConnected(context)) {
                        ToastUtils.showCenteredShort(context, "");
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
