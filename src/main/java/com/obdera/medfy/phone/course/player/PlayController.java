/*
 * Runs the course player screen: it reads course, courseware and lesson-list extras from the
 * launching intent, picks a VideoPlayer implementation from preferences and device support, and
 * binds it to the base activity's controls. Player events come back through playerListener, whose
 * progress callback moves the seek bar, syncs the question panel and counts playTicks heartbeats.
 * For time-list courses the study record is filled when playback or speed starts, and saved before
 * each seek, speed change, lesson step, pause or exit. Lessons change through PlaylistController
 * and openCurrentVideo, and the receivers and orientation listener live only between onResume and
 * onPause.
 */
package com.obdera.medfy.phone.course.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.obdera.analysis.AnalysisAgent;
import com.obdera.analysis.type.OperateType;
import com.obdera.baseplayer.BasePlayerActivity;
import com.obdera.baseplayer.listener.PlayerListener;
import com.obdera.classroom.cdelplayer.PlayerPreferences;
import com.obdera.classroom.cdelplayer.VideoPlayer;
import com.obdera.classroom.cdelplayer.paper.BasePaperListener;
import com.obdera.classroom.cdelplayer.paper.PaperForClass;
import com.obdera.classroom.cdelplayer.paper.StudyAction;
import com.obdera.classroom.cwarepackage.download.AddonDownloadService;
import com.obdera.classroom.cwarepackage.download.DownloadHelper;
import com.obdera.classroom.cwarepackage.download.DownloadSettings;
import com.obdera.classroom.cwarepackage.download.DownloadUrlBuilder;
import com.obdera.download.down.DownloadManager;
import com.obdera.download.down.DownloadTask;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.SiteConfig;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.FileUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.SignatureUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.utils.TimeFormatter;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.service.SyncService;
import com.obdera.medfy.phone.app.service.UserActionService;
import com.obdera.medfy.phone.app.ui.SplashActivity;
import com.obdera.medfy.phone.app.ui.widget.CustomToast;
import com.obdera.medfy.phone.app.ui.widget.ExitDialog;
import com.obdera.medfy.phone.app.util.CourseProgressUtil;
import com.obdera.medfy.phone.app.util.PurchaseDialogHelper;
import com.obdera.medfy.phone.course.adapter.PlayerVideoListAdapter;
import com.obdera.medfy.phone.course.db.CourseDataManager;
import com.obdera.medfy.phone.course.db.CourseTimeHelper;
import com.obdera.medfy.phone.course.db.CourseWareStore;
import com.obdera.medfy.phone.course.entity.CwareVideo;
import com.obdera.medfy.phone.course.entity.StudyActionRecord;
import com.obdera.medfy.phone.course.player.db.CacheHelper;
import com.obdera.medfy.phone.course.player.listener.AddonDownloadReceiver;
import com.obdera.medfy.phone.course.player.listener.BatteryReceiver;
import com.obdera.medfy.phone.course.player.listener.DownloadReceiver;
import com.obdera.medfy.phone.course.player.listener.PositionListener;
import com.obdera.medfy.phone.course.player.model.PlaylistController;
import com.obdera.medfy.phone.course.player.request.InitVitamioThread;
import com.obdera.medfy.phone.course.player.utils.OrientationListener;
import com.obdera.medfy.phone.course.player.utils.SideBar;
import com.obdera.medfy.phone.course.player.widget.MoreMenuPopup;
import com.obdera.medfy.phone.course.player.widget.PlayerLoadingView;
import com.obdera.medfy.phone.course.player.widget.SettingPopup;
import com.obdera.medfy.phone.course.player.widget.SpeedPopup;
import com.obdera.medfy.phone.course.task.CwareDownloadRequest;
import com.obdera.medfy.phone.course.task.PlayerDownloadInterface;
import com.obdera.medfy.phone.course.ui.OpenDownloadActivity;
import com.obdera.medfy.phone.course.ui.PaperActivity;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.personal.ui.SettingPlayActivity;
import com.obdera.medfy.phone.personal.widget.DatePickerDialog;
import com.obdera.medfy.phone.shopping.ui.ChooseSubjectAndCourseActivity;
import com.obdera.medfy.phone.shopping.ui.ShoppingActivity;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.CPUUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PlayController extends BasePlayerActivity {

    private String subjectId;// 科目ID
    private String courseId;// 课程ID
    private String courseWareId;// 课件ID
    private String courseWareUrl;// 课件URL
    /**
     * 课件切换监听对象
     */
    protected PlaylistController playList;
    /**
     * 课件缓存助手
     */
    private CacheHelper studyLogger;
    /**
     * Raw list from the "videos" extra; it is passed unchanged to PlaylistController and
     * DownloadReceiver, so whoever starts this screen decides its element type.
     */
    protected ArrayList videos;
    /**
     * Index of the lesson to open first, handed to PlaylistController; the default of 1 is
     * overwritten in initData, where a missing "index" extra yields 0 from Bundle.getInt.
     */
    protected int videoIndex = 1;
    protected String url = "";
    /**
     * Set to false whenever the screen leaves for login or purchase, opens the note panel, or
     * onResume finds the note panel still open.
     */
    protected boolean autoResume = true;
    private VideoPlayer player;
    private Handler handler;
    /**
     * Used both as the log tag and as the Volley request tag, so cancelRequests(tag) in onDestroy
     * also drops a pending download-permission request.
     */
    private String tag = "PlayController";
    /**
     * Heartbeat count: updateProgress adds one per progress callback while playing, and
     * saveStudyRecord multiplies it by the speed to estimate played seconds before resetting it to
     * 0.
     */
    private int playTicks = 0;
    /**
     * Current speed as a decimal string such as "1.2"; it goes into the study record and
     * analytics, and onPrepared resets it to "1.0" before applying speedMode.
     */
    private String speedText = "1.0";
    /**
     * Last playback position in whole seconds, written by syncPaper on each progress tick and
     * seek; study records and paper actions use it as their end point.
     */
    private int currentPosition = 0;
    /**
     * One-shot start position in milliseconds: when non-zero, onPrepared starts there instead of
     * the cached progress and then clears it; closeNotePanel and onActivityResult set it.
     */
    private int resumePosition;
    /**
     * True while the note panel is open; resumePlay then pauses instead of resuming, and
     * onPlayRequest does nothing.
     */
    private boolean notePanelShowing = false;
    /**
     * Player position in milliseconds when a horizontal swipe began, or -1 when no swipe is in
     * progress; onTouchEnd seeks only when it is not -1.
     */
    private int dragStartPosition = -1;
    private TextView progressText;// 拖动的显示区域文本
    private ImageView progressImage;// 进度的显示区域
    private ViewGroup progressLayout;// 进度显示布局
    private OrientationListener orientationListener;
    private ImageView batteryImage;
    private BatteryReceiver batteryReceiver;
    private AddonDownloadReceiver addonDownloadReceiver;
    private DownloadReceiver downloadReceiver;
    private LocalBroadcastManager broadcastManager;
    private DownloadManager downloadManager;
    /**
     * True when a Vitamio or ZbVideoPlayer instance was built instead of the system player;
     * onResume passes the screen size to the player only in that case.
     */
    private boolean vitamioUsed;
    private PaperForClass paperView;
    private String courseName;
    private TextView titleText;
    private Timer clockTimer;
    private TextView sysTimeText;
    /**
     * 视频列表
     */
    private ListView videoListView;
    private PlayerVideoListAdapter videoListAdapter;
    private Button translucentButton;
    /**
     * One record reused for every segment: fillStudyRecord stamps its start fields, and
     * saveStudyRecord adds the end fields and inserts it.
     */
    private StudyActionRecord studyRecord;
    private ImageView settingMoreButton;
    private TextView faqButton, examButton, videolistButton;
    private TextView downloadButton;
    private View buttonLine;// faqButton, examButton后面的线
    private ViewGroup rootLayout;// 整个视频页面的父布局
    private ImageView overlayImage;//第一次进入视频页面的遮罩层
    /**
     * Computed once in initData from the subject and user; it gates study-record saving, the note
     * panel, the paper button and the paid-lesson check in openCurrentVideo.
     */
    private boolean timeListCourse;
    private View pointTimeView;
    private TextView pointTimeText;
    private LinearLayout videoLayout;
    private Button paperButton, noteButton;
    private SpeedPopup speedPopup;
    private SettingPopup settingPopup;
    private MoreMenuPopup moreMenuPopup;
    private Button settingButton;
    private ImageView fullscreenButton;
    private Button payButton;
    private PopupWindow tipPopup;
    /**
     * Start and end volume of the current swipe as percentages, -1 meaning the swipe has not
     * reported yet; onTouchEnd sends and resets it.
     */
    private int[] volumeRange = {-1, -1};
    /**
     * Start and end brightness of the current swipe as percentages, kept and reset exactly like
     * volumeRange.
     */
    private int[] brightnessRange = {-1, -1};
    /**
     * 通过视频窗口控制进度拖动时，停止动作时的位置信息
     */
    private int dragPosition;
    private ViewGroup brightVolumeLayout;
    private TextView brightVolumeTitle;
    private TextView brightVolumeValue;
    private PlayerLoadingView loadingView;
    private SideBar sideBar;
    /**
     * Each showNotePanel builds a new panel and adds its root view to rootLayout; closeNotePanel
     * hides it rather than removing it.
     */
    private NotePanel timeListPanel;

    @Override
    protected void setLayout() {
        setContentView(R.layout.player_layout);
    }

    /**
     * Reads all launch extras; getExtras() must not return null, and any missing String extra
     * simply becomes null and is logged as such.
     */
    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        courseId = extras.getString("cwID");// 课程ID
        courseWareId = extras.getString("cwareID");// 课件ID
        courseWareUrl = extras.getString("cwareUrl");// 课件URL
        videoIndex = extras.getInt("index");// 当前课件索引
        videos = (ArrayList) extras.getSerializable("videos");//课程中所有课件列表
        subjectId = extras.getString("subjectID");// 科目ID
        url = extras.getString("url");// video url
        // Decides the course flavour once for the life of the screen; every later timeListCourse
        // check reads this value.
        this.timeListCourse = CourseTimeHelper.isTimeList(this.subjectId, PageExtra.getUid());
        Logger2.info(tag, "cwID=" + courseId + " cwareID=" + courseWareId + " cwareUrl="
                + courseWareUrl + " videoIndex=" + videoIndex + " url=" + url);
    }

    /**
     * Binds this class's views and the protected views the base activity drives (surfaceView,
     * seekBar, playButton, speedButton and others), so it must run before initViews and
     * setListeners touch them.
     */
    @Override
    protected void findViews() {
        // ----视频组件布局
        rootLayout = (ViewGroup) findViewById(R.id.fl_player_layout);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        loadingView = (PlayerLoadingView) findViewById(R.id.loadingView);
        paperLayout = (LinearLayout) findViewById(R.id.paperView);

        showToolButton = findViewById(R.id.player_show_tool_btn);
        titleLayout = (ViewGroup) findViewById(R.id.title_layout);
        titleText = (TextView) findViewById(R.id.titleTextView);
        backButton = findViewById(R.id.backButton);
        // Enlarges the back button's touch area by 80 on each side so the small icon is easier to
        // hit.
        ViewUtils.expandTouchArea(backButton, 80, 80, 80, 80);
        payButton = (Button) findViewById(R.id.payButton);
        sysTimeText = (TextView) findViewById(R.id.sysTimeText);
        batteryImage = (ImageView) findViewById(R.id.sysBatteryImage);
        settingMoreButton = (ImageView) findViewById(R.id.setting_more);
        ViewUtils.expandTouchArea(settingMoreButton, 100, 100, 0, 100);

        toolsLayout = (ViewGroup) findViewById(R.id.tools_layout);
        videolistButton = (TextView) findViewById(R.id.videolist_btn);
        examButton = (TextView) findViewById(R.id.exam_btn);
        faqButton = (TextView) findViewById(R.id.faq_btn);
        downloadButton = (TextView) findViewById(R.id.download_btn);
        buttonLine = findViewById(R.id.v_btn_line);
        lockImage = (ImageView) findViewById(R.id.imageLock);

        translucentButton = (Button) findViewById(R.id.translucentButton);
        videoListView = (ListView) findViewById(R.id.videoListView);
        controlLayout = (ViewGroup) findViewById(R.id.controlLayout);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        seekBar = (SeekBar) findViewById(R.id.trackSeekbar);
        progressTextView = (TextView) findViewById(R.id.progressTextView);

        // The point-time view is inflated with no parent and is not attached to the layout here.
        pointTimeView = View.inflate(context, R.layout.pointime_popu_layout, null);
        pointTimeText = (TextView) pointTimeView.findViewById(R.id.text01);
        videoLayout = (LinearLayout) findViewById(R.id.video_layout);
        fullscreenButton = (ImageView) findViewById(R.id.video_full);
        settingButton = (Button) findViewById(R.id.video_setting);
        playButton = findViewById(R.id.playButton);
        previousButton = findViewById(R.id.previousButton);
        nextButton = findViewById(R.id.nextButton);
        noteButton = (Button) findViewById(R.id.note_btn);
        speedButton = findViewById(R.id.speed_btn);
        paperButton = (Button) findViewById(R.id.paper_btn);
        brightVolumeLayout = (ViewGroup) findViewById(R.id.bright_volume_layout);
        brightVolumeTitle = (TextView) findViewById(R.id.bright_volume_title_text);
        brightVolumeValue = (TextView) findViewById(R.id.bright_volume_value_text);
        // 播放进度调节
        progressImage = (ImageView) findViewById(R.id.play_progress_image);
        progressText = (TextView) findViewById(R.id.play_progress_text);
        progressLayout = (ViewGroup) findViewById(R.id.play_progress_layout);
    }

    /**
     * Order matters: the playlist must exist before initPlayer because every player is constructed
     * with it, and the handler must exist before the player can report events.
     */
    @Override
    protected void initViews() {
        // Media type "0" is set once; fillStudyRecord and saveStudyRecord never change it.
        this.studyRecord = new StudyActionRecord();
        this.studyRecord.setMediaType("0");
        playList = new PlaylistController(videoIndex, videos);
        startClock();
        initOverlay();

        // 初始化视频播放器
        initHandler();
        initPlayer();
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
        // Per-user, per-courseware cache that stores resume positions and the free flag for each
        // lesson title.
        this.studyLogger = new CacheHelper(context, PageExtra.getUid(), courseWareId, subjectId);

        // 初始化下载管理器
        int threadCount = DownloadSettings.isMultiThread() ? 4 : 2;
        downloadManager = new DownloadManager(context, threadCount, SplashActivity.class,
                new PlayerDownloadInterface(context));

        // 获取传递过来的数据
        courseName = getIntent().getStringExtra("cName");// 课程名称

        // 初始化试题
        paperView = new PaperForClass(context);
        paperView.init(courseWareId, courseWareUrl, playList.getCurrentTitle(), playList.getCurrentDescription());
        paperView.loadPaper();
        paperView.setBasePaperListener(paperListener);
        LinearLayout.LayoutParams paramsLinearLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        paperLayout.addView(paperView, paramsLinearLayout);
        // 初始化课件列表的适配器
        videoListAdapter = new PlayerVideoListAdapter(context, playList.getVideos());
        videoListView.setAdapter(videoListAdapter);
        titleText.setText(playList.getCurrent().getVideoName());

        // The locally stored status of the current lesson is passed to the playlist together with
        // mode 0, the same mode the list and next/previous actions use.
        int index = CourseDataManager.getLocalStatus(courseWareId, playList.getCurrentTitle());
        playList.open(index, 0);
        // Data type 0 opens in video mode; any other value starts in paper mode.
        if (playList.getDataType() == 0) {
            switchToVideoMode();
        } else {
            switchToPaperMode();
        }
        // 是否为时间列表课程
        if (this.timeListCourse) {
            // 时间表课程，按钮是试题
            this.payButton.setVisibility(View.GONE);
            this.paperButton.setVisibility(View.VISIBLE);
        }

        // Free subjects get the trial limit at startup; onPrepared applies it again for each
        // lesson that opens.
        if (CourseTimeHelper.isFree(this.subjectId)) {
            player.setTrialLimit(PageExtra.getTrialLimit());
        }

        // Binding comes last, after the player has its listener and trial limit.
        bindPlayer(player);
    }

    /**
     * The base listeners are set first, then this screen's buttons; the paper button is wired to
     * playPauseListener, which switches between video and paper mode.
     */
    @Override
    protected void setListeners() {
        super.setListeners();
        // 控制按钮
        payButton.setOnClickListener(buyListener);
        settingMoreButton.setOnClickListener(moreMenuListener);
        videolistButton.setOnClickListener(videoListToggleListener);
        downloadButton.setOnClickListener(downloadListener);
        settingButton.setOnClickListener(settingsListener);
        paperButton.setOnClickListener(playPauseListener);
        noteButton.setOnClickListener(noteListener);
        lockImage.setOnClickListener(lockListener);
        // The fullscreen button only hides the controls; it does not change orientation.
        fullscreenButton.setOnClickListener(fullscreenListener);
        showToolButton.setOnClickListener(toolsToggleListener);
        translucentButton.setOnClickListener(translucentListener);
        videoListView.setOnItemClickListener(videoItemClickListener);
    }

    /**
     * 界面右上角时钟显示
     */
    private void startClock() {
        // Ticks every second on the Timer thread, reusing one Calendar, and posts the text change
        // through the view so it runs on the UI thread; onDestroy cancels the timer.
        this.clockTimer = new Timer();
        final Calendar calendar = Calendar.getInstance();
        this.clockTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                long currentTimeMillis = System.currentTimeMillis();
                calendar.setTimeInMillis(currentTimeMillis);
                sysTimeText.post(new Runnable() {

                    @Override
                    public void run() {
                        // Minutes below 10 get a leading zero, so 9 hours 5 minutes shows "9:05"
                        // instead of "9:5"; hours are never padded.
                        if (calendar.get(Calendar.MINUTE) < 10)
                            sysTimeText.setText((calendar.get(Calendar.HOUR_OF_DAY) + ":0" + calendar
                                    .get(Calendar.MINUTE)));
                        else
                            sysTimeText.setText((calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar
                                    .get(Calendar.MINUTE)));

                    }
                });
            }
        }, 0, 1 * 1000); // 1秒更新一次
    }

    /**
     * 初始化遮挡层
     */
    private void initOverlay() {
        // The overlay is added only while the player preference reads 0; tapping it calls
        // setPlayerDefault and removes it from rootLayout.
        if (MedfyPreferences.getInstance().getPlayer() == 0) {
            overlayImage = new ImageView(this);
            overlayImage.setOnClickListener(overlayRemoveListener);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(overlayImage, layoutParams);
        }
    }

    /**
     * Video mode hides the paper layout, tool toggle and video layout and shows the lock;
     * isVideoMode is read by lockListener, showControls, settingsListener and showNotePanel.
     */
    private void switchToVideoMode() {
        isVideoMode = true;
        paperLayout.setVisibility(View.GONE);
        progressTextView.setTextColor(getResources().getColor(R.color.player_time_text));
        showToolButton.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
        lockImage.setVisibility(View.VISIBLE);
    }

    /**
     * Paper mode reverses switchToVideoMode and asks paperView to show its content; the lock icon
     * is hidden because showControls only brings it back in video mode.
     */
    private void switchToPaperMode() {
        isVideoMode = false;
        paperLayout.setVisibility(View.VISIBLE);
        progressTextView.setTextColor(getResources().getColor(R.color.player_paper_time_text));
        showToolButton.setVisibility(View.VISIBLE);
        videoLayout.setVisibility(View.VISIBLE);
        lockImage.setVisibility(View.GONE);
        paperView.showPaper();
    }

    /**
     * 初始化handler
     */
    protected void initHandler() {
        // All message codes handled here are posted by this class; onDestroy removes pending
        // messages and nulls the handler so a delayed auto-hide never reaches a destroyed screen.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // Posted by onLoadingChanged when loading has finished.
                    case 997:
                        loadingView.setVisibility(View.GONE);
                        break;
                    case 998:
                        // 正在缓冲
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.startLoading();
                        break;
                    // Posted 3 seconds after the screen is locked, hiding the lock icon again.
                    case 999:
                        lockImage.setVisibility(View.GONE);
                        break;
                    // Reveals the exam button together with its divider line.
                    case 4099:
                        examButton.setVisibility(View.VISIBLE);
                        buttonLine.setVisibility(View.VISIBLE);
                        break;
                    // Closes the tip popup if one is showing.
                    case 8196:
                        if (tipPopup != null && tipPopup.isShowing()) {
                            tipPopup.dismiss();
                        }
                        break;
                    // Auto-hide posted 10 seconds after playback starts or resumes: hides the
                    // controls, every popup and the lock icon.
                    case 131072:
                        hideControls();// 去除播放控制界面
                        dismissSettingPopup();// 去除设置界面
                        dismissMoreMenu();// 去除更多界面
                        dismissSpeedPopup();// 去除倍速界面
                        if (lockImage.getVisibility() == View.VISIBLE)
                            lockImage.setVisibility(View.GONE);
                        break;
                    case 131077:
                        // 降低一档播放速度
                        if (timeListCourse) {
                            saveStudyRecord(currentPosition);
                        }
                        // speedButton is cast to Button, so the speed_btn view in the layout must
                        // be a Button.
                        Button mediaSpeedControlButton = (Button) speedButton;
                        // Each branch moves one step down and saves it, e.g. mode 3 (1.5x) becomes
                        // mode 5 (1.3x) and mode 5 becomes mode 2 (1.2x); mode 1 and any unlisted
                        // mode such as 7 stay unchanged.
                        if (speedMode == 2) { // 1.2X
                            MedfyPreferences.getInstance().setPlaySpeed(1);
                            speedMode = 1;
                            player.setSpeed(1f);
                            mediaSpeedControlButton.setText("1.0x");
                            speedText = "1.0";
                        } else if (speedMode == 5) {// 1.3X
                            MedfyPreferences.getInstance().setPlaySpeed(2);
                            speedMode = 2;
                            player.setSpeed(1.2f);
                            mediaSpeedControlButton.setText("1.2X");
                            speedText = "1.2";
                        } else if (speedMode == 3) {// 1.5X
                            MedfyPreferences.getInstance().setPlaySpeed(5);
                            speedMode = 5;
                            player.setSpeed(1.3f);
                            mediaSpeedControlButton.setText("1.3X");
                            speedText = "1.3";
                        } else if (speedMode == 4) { // 1.8X
                            MedfyPreferences.getInstance().setPlaySpeed(3);
                            speedMode = 3;
                            player.setSpeed(1.5f);
                            mediaSpeedControlButton.setText("1.5X");
                            speedText = "1.5";
                        } else if (speedMode == 6) {
                            MedfyPreferences.getInstance().setPlaySpeed(4);
                            speedMode = 4;
                            player.setSpeed(1.8f);
                            mediaSpeedControlButton.setText("1.8X");
                            speedText = "1.8";
                        }
                        fillStudyRecord(currentPosition, "" + speedText);
                        break;
                    default:
                        break;
                }

                super.handleMessage(msg);
            }
        };
    }

    @Override
    public boolean isVitamioSupported() {
        return super.isVitamioSupported();
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // Records CPU support first; every branch below reads it through isVitamioSupported.
        setVitamioSupported(CPUUtils.isVitamioSupport());
        // 根据cpu判断是否可以使用vitamio，否则使用系统自带播放器
        if (MedfyPreferences.getInstance().isPlayVitamio()) {
            if (isVitamioSupported() && Vitamio.hasLibPlayer(context)) {
                this.vitamioUsed = true;
                // A negative chrominance preference lets CPUUtils pick the surface format; 1
                // selects RGBA_8888 and any other value RGB_565.
                if (MedfyPreferences.getInstance().getChrominance() < 0) {
                    CPUUtils.setPixelFormat(surfaceHolder);
                } else {
                    surfaceHolder.setFormat(MedfyPreferences.getInstance().getChrominance() == 1
                            ? PixelFormat.RGBA_8888 : PixelFormat.RGB_565);
                }

                // 执行vitamio播放
                player = new VitamioVideoPlayer(context, 0, playList);
                // Only the non-system players restore the saved speed mode; with the system player
                // speedMode is not read from preferences.
                speedMode = MedfyPreferences.getInstance().getPlaySpeed();
            } else {
                // vitamio不可用使用系统播放器
                this.vitamioUsed = false;
                // Before Honeycomb the system player needs a push-buffer surface.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                }
                player = new SystemVideoPlayer(context, 0, playList);
            }
        } else {
            // With the system-player preference set, the system player is used whatever the device
            // supports.
            if (MedfyPreferences.getInstance().isUseSysMediaPlayer()) {
                this.vitamioUsed = false;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                }
                player = new SystemVideoPlayer(context, 0, playList);
            } else {
                // 检测是否可以使用cdel播放器
                if (properties.getProperty("isAcc").equals("false")
                        && com.obdera.chinaacc.lplayer.utils.CPUUtils.isCdelPlayerSupport()) {
                    this.vitamioUsed = true;
                    if (MedfyPreferences.getInstance().getChrominance() < 0) {
                        com.obdera.chinaacc.lplayer.utils.CPUUtils.setPixelFormat(surfaceHolder);
                    } else {
                        surfaceHolder.setFormat(MedfyPreferences.getInstance().getChrominance() == 1
                                ? PixelFormat.RGBA_8888 : PixelFormat.RGB_565);
                    }
                    player = new ZbVideoPlayer(context, 0, playList);
                    speedMode = MedfyPreferences.getInstance().getPlaySpeed();
                } else if (isVitamioSupported() && Vitamio.hasLibPlayer(context)) {
                    this.vitamioUsed = true;
                    if (MedfyPreferences.getInstance().getChrominance() < 0) {
                        CPUUtils.setPixelFormat(surfaceHolder);
                    } else {
                        surfaceHolder.setFormat(MedfyPreferences.getInstance().getChrominance() == 1
                                ? PixelFormat.RGBA_8888 : PixelFormat.RGB_565);
                    }

                    // 执行vitamio播放
                    player = new VitamioVideoPlayer(context, 0, playList);
                    speedMode = MedfyPreferences.getInstance().getPlaySpeed();
                } else {
                    // vitamio不可用使用系统播放器
                    this.vitamioUsed = false;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    }
                    player = new SystemVideoPlayer(context, 0, playList);
                }
            }
        }

        // The listener is attached after every branch so each implementation reports to the same
        // callbacks.
        player.setPlayerListener(playerListener);
    }

    /**
     * 播放器监听器
     */
    private PlayerListener playerListener = new PlayerListener() {

        @Override
        public void onPlayStart() {
            // Schedules the auto-hide of controls 10 seconds after playback starts.
            handler.sendEmptyMessageDelayed(131072, 10 * 1000);
        }

        /**
         * 进度更新
         */
        @Override
        public boolean onProgressUpdate() {
            // Each tick goes to updateProgress, which is the only place playTicks grows.
            updateProgress();
            return false;
        }

        @Override
        public void onPlayRequest() {
            // Ignored while the note panel is open; otherwise playback resumes and a new study
            // segment opens at the current second.
            if (!notePanelShowing) {
                resumePlay();
                int position = player.getCurrentPosition() / 1000;
                fillStudyRecord(position, "" + speedText);
            }
        }

        /**
         * 播放准备完成
         */
        @Override
        public void onPrepared() {
            // Runs for every lesson that finishes preparing: applies the stored speed mode, trial
            // limit and free flag, chooses the start position, logs analytics and starts playback.
            if (player != null) {
                Button mediaSpeedControlButton = (Button) speedButton;
                // Preset so an unlisted speedMode, such as 6, leaves the button and player speed
                // untouched while the record shows "1.0".
                speedText = "1.0";
                switch (speedMode) {
                    case 1:
                        mediaSpeedControlButton.setText("1.0X");
                        player.setSpeed(1f);
                        speedText = "1.0";
                        break;
                    case 2:
                        mediaSpeedControlButton.setText("1.2X");
                        player.setSpeed(1.2f);
                        speedText = "1.2";
                        break;
                    case 3:
                        mediaSpeedControlButton.setText("1.5X");
                        player.setSpeed(1.5f);
                        speedText = "1.5";
                        break;
                    case 4:
                        mediaSpeedControlButton.setText("1.8X");
                        player.setSpeed(1.8f);
                        speedText = "1.8";
                        break;
                    case 5:
                        mediaSpeedControlButton.setText("1.3X");
                        player.setSpeed(1.3f);
                        speedText = "1.3";
                        break;
                    case 7:
                        mediaSpeedControlButton.setText("0.8x");
                        player.setSpeed(0.8f);
                        speedText = "0.8";
                        break;
                    default:
                        break;
                }

                updatePlayState();
                // The free flag is cached per lesson title as "1" for free subjects and "0"
                // otherwise; free subjects also get the trial limit again.
                if (CourseTimeHelper.isFree(subjectId)) {
                    player.setTrialLimit(PageExtra.getTrialLimit());
                    studyLogger.saveIfAbsent(playList.getCurrentTitle(), "1");
                } else {
                    studyLogger.saveIfAbsent(playList.getCurrentTitle(), "0");
                }

                // 接着上次播放的位置播放，没有的话，读缓存
                int startPostion;
                // A pending resumePosition wins over the cached progress and is consumed, so it
                // affects only this prepare; after closing the note panel at 90000 ms playback
                // starts at 90000, and the next lesson uses its cache.
                if (resumePosition != 0) {
                    startPostion = resumePosition;
                    resumePosition = 0;
                } else {
                    // 定位到当前课件的上次播放位置
                    startPostion = studyLogger.getProgress(playList.getCurrentTitle());
                }
                try {
                    // Positions go to analytics in whole seconds, so 90500 ms is sent as "90"; any
                    // failure is logged and does not stop startAt.
                    AnalysisAgent.recordOperate(PageExtra.getUid(), courseWareId,
                            playList.getCurrent().getVideoId(), OperateType.CHANGE_SPEED,
                            "" + startPostion / 1000, "", speedText, "", "", getSourceType());
                    AnalysisAgent.recordVideoPlay(PageExtra.getUid(), courseWareId,
                            playList.getCurrentTitle(), PageExtra.isBuy(),
                            "" + startPostion / 1000, getSourceType());
                    AnalysisAgent.recordOperate(PageExtra.getUid(), courseWareId,
                            playList.getCurrent().getVideoId(), OperateType.START_PLAY_VIDEO,
                            "" + startPostion / 1000, "", "", "", "", getSourceType());
                } catch (Exception e) {
                    Logger2.error(tag, e.toString());
                }
                player.startAt(startPostion);

                // Duration is recorded in seconds once the player reports it.
                studyRecord.setDuration("" + player.getDuration() / 1000);
                // The new segment begins at the real start second rather than 0, subject to the
                // 3-second floor in fillStudyRecord.
                fillStudyRecord(startPostion / 1000, speedText);

                playButton.setBackgroundResource(R.drawable.pause_button);
                // Highlights the lesson now playing in the list.
                videoListAdapter.setSelectedPosition(playList.getCurrentIndex());
                player.getDisplayView().invalidate();// 重画进度条
            } else {
                Logger2.info(tag, "onPrepared()----->avplayUI=null");
            }

        }

        /**
         * 播放出错
         */
        @Override
        public boolean onError(int abortErrcode) {
            // -1 means there is no URL; -2 and -3 come from onSurfaceDestroyed and
            // onSurfaceCreated; 4097 shows the no-internet text and 4099 and 4100 the
            // connection-error text; other codes fall to the generic branch.
            if (abortErrcode == -1) {
                ToastUtils.showCenteredLong(context, R.string.player_no_url);
                updatePlayState();
            } else if (abortErrcode == -2) {
                // -2 and -3 only save the position, and only while a prepared player still has
                // one.
                if (player != null && player.isPrepared()) {
                    savePlayPosition();
                }
            } else if (abortErrcode == -3) {
                if (player != null && player.isPrepared()) {
                    savePlayPosition();
                }
            } else if (abortErrcode == -4) {
                ToastUtils.showCenteredLong(context, R.string.player_error_file);
            } else if (abortErrcode == -5) {
                // -5 and -6 show a missing-storage or missing-file message and then retry the
                // lesson online through replayOnline.
                ToastUtils.showCenteredLong(context, R.string.player_sdcard_notexists);
                replayOnline();
            } else if (abortErrcode == -6) {
                ToastUtils.showCenteredLong(context, R.string.player_file_notexists);
                replayOnline();
            } else if (abortErrcode == 4100) {
                ToastUtils.showCenteredLong(getApplicationContext(), R.string.player_error_connection);
                updatePlayState();
            } else if (abortErrcode == 4097) {
                ToastUtils.showCenteredLong(getApplicationContext(), R.string.global_no_internet);
                updatePlayState();
            } else if (abortErrcode == 4099) {
                ToastUtils.showCenteredLong(getApplicationContext(), R.string.player_error_connection);
                updatePlayState();
            } else {
                try {
                    // Generic failure: a current start value other than 1 or audio mode shows the
                    // connection message, otherwise the bad-file message; the position is saved in
                    // both cases.
                    if ((playList != null && playList.getCurrentStart() != 1)
                            || (player != null && player.isAudioMode())) {
                        ToastUtils.showCenteredLong(PlayController.this, R.string.player_error_connection);
                    } else {
                        ToastUtils.showCenteredLong(PlayController.this, R.string.player_error_file);
                    }
                    savePlayPosition();
                } catch (Exception e) {
                    Logger2.error(tag, e.toString());
                }
            }
            return false;
        }

        @Override
        public void onCompletion() {
            // A completed player makes savePlayPosition store 0, so a finished lesson starts from
            // the beginning next time.
            savePlayPosition();
            // 时间表播放的课程(考试课程)
            if (timeListCourse) {
                savePaperAction();
                saveStudyRecord(currentPosition);
            }
            // 防止锁屏或者回到桌面时，自动播放
            if (player != null) {
                player.stop();
            }
            // Lock mode is released only after the last lesson so the user is not left locked on a
            // finished list.
            if (playList.isLast() && isLockMode()) {
                lockImage.setImageResource(R.drawable.player_lock_selector);
                setLockMode(false);
                showControls();
            }

        }

        @Override
        public void onLoadingChanged(int musicOrVideo) {
            if (handler != null) {
                // 0 means loading started and shows the spinner; any other value hides it. The
                // null check covers callbacks arriving after onDestroy.
                if (musicOrVideo == 0) {
                    handler.sendEmptyMessage(998);
                } else {
                    handler.sendEmptyMessage(997);
                }

            }
        }

        @Override
        public void onSpeedDown() {
            // The speed decrease goes through the handler so it runs on the UI thread.
            handler.sendEmptyMessage(131077);
        }

    };

    private View.OnClickListener overlayRemoveListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Resets the player preference and drops the overlay reference once it is removed.
            MedfyPreferences.getInstance().setPlayerDefault();
            rootLayout.removeView(overlayImage);
            overlayImage = null;
        }
    };

    /**
     * 定时循环更新，刷新播放进度
     */
    private void updateProgress() {
        // Only acts while playing, so paused time adds no ticks and the label freezes.
        if (player != null && player.isPlaying()) {
            playTicks++;
            updateSeekBar(player.getCurrentPosition());
            syncPaper();
            String position = TimeFormatter.format(player.getCurrentPosition() / 1000);
            String duration = TimeFormatter.format(player.getDuration() / 1000);
            progressTextView.setText(position + "/" + duration);// 更新播放时间显示
        }
    }

    /**
     * 获取行为统计-行为来源值
     */
    private String getSourceType() {
        // Builds a source label such as "video_local" for a downloaded video, or "audio_" followed
        // by the note id when online; if an exception hits after the prefix is set, the prefix is
        // kept with an empty suffix.
        String startWay = "";
        String isOnline;
        try {
            startWay = playList.getDataType() == 0 ? "video_"
                    : "audio_";
            if (player != null && player.isOnline()) {
                isOnline = playList.getCurrentNoteId();
            } else {
                isOnline = "local";
            }
        } catch (Exception e) {
            e.printStackTrace();
            isOnline = "";
        }
        return startWay + isOnline;
    }

    /**
     * 播放进度过程中填充行为对象数据（不足3秒按0计）
     */
    protected void fillStudyRecord(int currPos, String videoExponent) {
        // Positions under 3 seconds count as 0, so currPos 2 records beginTime "0" and currPos 7
        // records "7"; the local currentPosition hides the field of the same name.
        final int currPosFactor = 3;
        int currentPosition = 0;
        if (currPos >= currPosFactor) {
            currentPosition = currPos;
        }
        studyRecord.setBeginTime(currentPosition + "");
        studyRecord.setCwareId(courseWareId);
        studyRecord.setVideoId(playList.getCurrent().getVideoId());
        studyRecord.setUid(PageExtra.getUid());
        studyRecord.setSpeed(videoExponent + "");// 课程的播放速度
        // Start wall-clock millis pair with the end millis that saveStudyRecord writes.
        studyRecord.setStartMillis(System.currentTimeMillis() + "");
        studyRecord.setDate(DateUtils.format(new Date()));

    }

    /**
     * 保存视频播放位置到课件缓存
     */
    private void savePlayPosition() {
        // Skips when the playlist or current lesson is missing, when the player is neither
        // prepared nor completed, or when a running player reports a position of 0 or less.
        if (playList == null) {
            return;
        }

        try {
            // && binds tighter than ||, so this reads: no current lesson, or a player that is
            // neither prepared nor completed.
            if (playList.getCurrent() == null || !player.isPrepared() && !player.isCompleted()) {
                return;
            }

            int position = 0;
            if (!player.isCompleted()) {
                position = player.getCurrentPosition();
                if (position <= 0) {
                    return;
                }
            }

            studyLogger.saveProgress(playList.getCurrentTitle(), position);

        } catch (Exception e) {
            Logger2.info(tag, e.toString());
        }
    }

    /**
     * 获取播放的行为统计值，用于服务端区别音频和视频：video_local video_online
     * audio_local audio_online
     */
    protected String getPlayLogType() {
        // Same format as getSourceType, but any exception, such as a null player, returns "" for
        // the whole value.
        String videoPlayLogType = "";

        try {
            String videoClass = playList.getDataType() == 0 ? "video_"
                    : "audio_";
            String fileClass = player.isOnline() ? playList.getCurrentNoteId()
                    : "local";
            videoPlayLogType = videoClass + fileClass;
        } catch (Exception e) {
        }
        return videoPlayLogType;
    }

    /**
     * 时间表课程，保存试题播放统计行为
     */
    private void savePaperAction() {
        // Asks the paper view for an action ending at currentPosition and queues it, only for
        // time-list courses; errors are printed and swallowed.
        try {

            if (paperView != null) {
                StudyAction backUserAction = paperView.getStudyAction(currentPosition,
                        PageExtra.getUid(), getPlayLogType());
                if (this.timeListCourse && backUserAction != null)
                    UserActionService.saveAction(backUserAction);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存播放统计，beginTime和endTime为距离0分0秒的秒数
     */
    private void saveStudyRecord(int position) {
        // Closes the current segment: begin is position minus played seconds minus 3, floored at
        // 0, and end is position plus 5. For example, 60 ticks at speed "1.5" with position 200
        // give 90 played seconds, begin 107 and end 205.
        try {

            int playSeconds;
            int beginTime = 0;
            int endTime;
            if (studyRecord != null) {
                if (playTicks > 0) {
                    Double greenTimeNum = 1d;
                    try {
                        // A speed string that does not parse keeps the factor at 1.
                        greenTimeNum = Double.valueOf(this.studyRecord.getSpeed());
                    } catch (Exception e) {
                    }
                    //playTicks是心跳数，position是秒数；
                    playSeconds = (int) (playTicks * greenTimeNum);
                    int start = position - playSeconds - 3;
                    if (start >= 0) {
                        beginTime = start;
                    }
                    endTime = position + 5;
                    // Because begin is floored at 0 and end is position plus 5, this holds for any
                    // position above -5.
                    if (endTime > beginTime) {//当结束时间大于开始时间，即记录行为
                        studyRecord.setBeginTime(beginTime + "");
                        studyRecord.setEndTime(endTime + "");
                        studyRecord.setLastPosition(endTime + "");
                        studyRecord.setEndMillis(System.currentTimeMillis() + "");
                        UserActionService.insertNewAction(studyRecord);
                    }

                }
                // The reset runs even when nothing was inserted, so each segment counts only the
                // ticks since the last save.
                playTicks = 0;
            }

        } catch (Exception e) {
            Logger2.error(tag, e.toString());
        }
    }

    /**
     * Pauses first so playback has stopped before exit logs analytics and saves position.
     */
    @Override
    protected void exitPlayer() {
        pausePlay();
        exit();
    }

    /*-------------------------------------视频设置--点击事件处理  start---------------------------*/

    /**
     * 点击更多,事件处理
     */
    private View.OnClickListener moreMenuListener = new View.OnClickListener() {

        // Toggles the more menu: a showing popup is dismissed, otherwise a new one is shown.
        @Override
        public void onClick(View v) {
            if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
                dismissMoreMenu();
            } else {
                showMoreMenu();
            }
        }
    };

    /**
     * 显示"更多"窗口
     */
    private void showMoreMenu() {
        // The popup is built lazily with the title bar height; dismissMoreMenu nulls it, so the
        // next show builds a fresh one.
        if (moreMenuPopup == null) {
            moreMenuPopup = new MoreMenuPopup(context, titleLayout.getHeight());
        }
        if (!moreMenuPopup.isShowing()) {
            View parent = findViewById(R.id.fl_player_layout);
            moreMenuPopup.showAtLocation(parent, Gravity.START, 0, 0);
        }
    }

    /**
     * An IllegalArgumentException from dismiss is printed and swallowed; the field is cleared only
     * after a successful dismiss.
     */
    private void dismissMoreMenu() {
        try {
            if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
                moreMenuPopup.dismiss();
                moreMenuPopup = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频图标，单击视频列表事件
     */
    private View.OnClickListener videoListToggleListener = new View.OnClickListener() {

        // Shows or hides the lesson list together with the translucent button behind it, scrolling
        // to the playing lesson when shown.
        @Override
        @TargetApi(Build.VERSION_CODES.FROYO)
        public void onClick(View v) {
            MobclickAgent.onEvent(context, "Player_Contents");
            if (videoListView.getVisibility() == View.GONE) {
                // 显示视频列表
                videoListView.setVisibility(View.VISIBLE);
                translucentButton.setVisibility(View.VISIBLE);
                videoListView.smoothScrollToPosition(playList.getCurrentIndex());
            } else {
                // 隐藏视频列表
                videoListView.setVisibility(View.GONE);
                translucentButton.setVisibility(View.GONE);
            }

        }

    };

    /**
     * 去购买---按钮点击事件
     */
    private View.OnClickListener buyListener = new View.OnClickListener() {
        // Logged-in users go to course selection; others get a dialog whose confirm opens
        // LoginActivity with ShoppingActivity as CLASS_EXTRA.
        @Override
        public void onClick(View arg0) {
            MobclickAgent.onEvent(context, "Player_Buy");

            if (PageExtra.isLogin()) {// 用户是否登录
                goBuy();
            } else {
                final ExitDialog dialog = new ExitDialog(context);
                dialog.show();
                ExitDialog.ExitDialogViews views = dialog.getViews();
                views.messageView.setText("请先登录");
                views.confirmButton.setText("登录");
                dialog.setConfirmListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        loginIntent.putExtra("CLASS_EXTRA", ShoppingActivity.class);
                        context.startActivity(loginIntent);
                    }
                });
            }
        }
    };

    /**
     * 解锁---按钮点击事件
     */
    private View.OnClickListener lockListener = new View.OnClickListener() {

        // Ignored until the player is prepared. Unlocking always restores the controls; locking
        // while playing hides them, while paused it also handles the tool toggle, lesson list and
        // gesture panel; both lock paths hide the lock icon after 3 seconds.
        @Override
        public void onClick(View v) {
            if (player != null && !player.isPrepared()) {
                return;
            }
            if (player != null && player.isPlaying()) {
                if (isLocked) {
                    CustomToast.show(context, "已解锁");
                    lockImage.setImageResource(R.drawable.player_lock_selector);
                    setLockMode(false);
                    showControls();
                } else {
                    CustomToast.show(context, "已锁屏");
                    lockImage.setImageResource(R.drawable.player_unlock_selector);
                    setLockMode(true);
                    hideControls();
                    handler.sendEmptyMessageDelayed(999, 3 * 1000);
                }
            } else {
                if (isLocked) {
                    CustomToast.show(context, "已解锁");
                    lockImage.setImageResource(R.drawable.player_lock_selector);
                    setLockMode(false);
                    showControls();
                } else {
                    CustomToast.show(context, "已锁屏");
                    lockImage.setImageResource(R.drawable.player_unlock_selector);
                    setLockMode(true);
                    // In video mode the tool toggle and lock icon are hidden at once; in paper
                    // mode the tool toggle stays visible.
                    if (isVideoMode) {
                        // 隐藏解锁按钮
                        showToolButton.setVisibility(View.GONE);
                        lockImage.setVisibility(View.GONE);
                    } else {
                        showToolButton.setVisibility(View.VISIBLE);
                    }
                    toolsVisible = false;
                    if (gesturePanel != null) {
                        gesturePanel.hide();
                    }
                    videoListView.setVisibility(View.GONE);
                    translucentButton.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(999, 3 * 1000);
                }
            }

        }
    };

    /**
     * 占位按钮
     */
    private View.OnClickListener translucentListener = new View.OnClickListener() {

        // Tapping the translucent layer outside the list closes the list.
        @Override
        public void onClick(View v) {
            videoListView.setVisibility(View.GONE);
            translucentButton.setVisibility(View.GONE);
        }
    };

    /**
     * 课件列表的点击事件----列表条目点击事件
     */
    private AdapterView.OnItemClickListener videoItemClickListener = new AdapterView.OnItemClickListener() {
        // Saves the old lesson's position before anything else; String items in the adapter are
        // ignored.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            savePlayPosition();
            if (parent.getItemAtPosition(position) instanceof String) {
                return;
            }
            boolean netState = NetworkUtils.isConnected(context);
            // Offline, only a lesson with download status 1 may be opened.
            if (!netState
                    && (playList.getVideo(position) == null || playList
                    .getVideo(position).getDownloadStatus() != 1)) {
                ToastUtils.showCenteredLong(getApplicationContext(),
                        R.string.global_no_internet);
                return;
            }
            if (player != null) {
                player.stop();
            }
            // Clears the side bar's time points left from the old lesson.
            sideBar.setPointTimes(null);
            int current = playList.getCurrentIndex();
            // If opening fails, the selection goes back to the previous index so the list and the
            // playing lesson stay in step.
            if (playList.select(position)) {
                boolean opened = openCurrentVideo(0);
                if (opened) {
                    videoListView.setVisibility(View.GONE);// 隐藏视频列表
                    translucentButton.setVisibility(View.GONE);
                } else {
                    playList.select(current);
                }
            }

        }
    };

    /**
     * 视频设置按钮----点击事件
     */
    private View.OnClickListener settingsListener = new View.OnClickListener() {
        // Video mode opens the play settings screen; paper mode toggles the font and background
        // popup.
        @Override
        public void onClick(View v) {
            if (isVideoMode) {//视频模式下，跳转到正常设置界面；
                Intent intent = new Intent(context, SettingPlayActivity.class);
                startActivity(intent);
            } else {//试题模式下，可预览字体和背景；
                if (settingPopup != null && settingPopup.isShowing()) {
                    dismissSettingPopup();
                } else {
                    showSettingPopup();
                }
            }

        }
    };
    /**
     * 字体与背景颜色设置处理事件
     */
    private View.OnClickListener fontThemeListener = new View.OnClickListener() {
        // Font sizes step through 40, 70, 100, 130 and 160: bigger moves up one step (160 stays
        // and shows the max toast), smaller moves down one (40 stays with the min toast); any
        // other size returns without logging.
        @Override
        public void onClick(View v) {
            String themeColor;
            String fontSize;
            switch (v.getId()) {
                case R.id.player_txt_biger:
                    if (paperView.getFontSize() == 40) {
                        paperView.setFontSize(70);
                        PlayerPreferences.saveFontSize(70);
                    } else if (paperView.getFontSize() == 70) {
                        paperView.setFontSize(100);
                        PlayerPreferences.saveFontSize(100);
                    } else if (paperView.getFontSize() == 100) {
                        paperView.setFontSize(130);
                        PlayerPreferences.saveFontSize(130);
                    } else if (paperView.getFontSize() == 130) {
                        paperView.setFontSize(160);
                        PlayerPreferences.saveFontSize(160);
                    } else if (paperView.getFontSize() == 160) {
                        ToastUtils.showCenteredLong(getApplicationContext(),
                                R.string.player_max_font);
                        PlayerPreferences.saveFontSize(160);
                    } else {
                        return;
                    }
                    break;
                case R.id.player_txt_smaller:
                    if (paperView.getFontSize() == 70) {
                        paperView.setFontSize(40);
                        PlayerPreferences.saveFontSize(40);
                    } else if (paperView.getFontSize() == 100) {
                        paperView.setFontSize(70);
                        PlayerPreferences.saveFontSize(70);
                    } else if (paperView.getFontSize() == 130) {
                        paperView.setFontSize(100);
                        PlayerPreferences.saveFontSize(100);
                    } else if (paperView.getFontSize() == 160) {
                        paperView.setFontSize(130);
                        PlayerPreferences.saveFontSize(130);
                    } else if (paperView.getFontSize() == 40) {
                        ToastUtils.showCenteredLong(getApplicationContext(),
                                R.string.player_min_font);
                        PlayerPreferences.saveFontSize(40);
                    } else {
                        return;
                    }
                    break;
                // Tapping the popup's own layout just closes it.
                case R.id.video_setting_lin:
                    dismissSettingPopup();
                    break;
                // Each swatch sets and saves its color, resets every swatch, then marks the tapped
                // one with its selected shape.
                case R.id.video_backDefault:
                    themeColor = "#ecedee";
                    paperView.setIBackgroundColor(themeColor);
                    PlayerPreferences.saveBackgroundColor(themeColor);
                    resetBackgroundColors();
                    v.setBackgroundResource(R.drawable.video_setting_shape1);
                    break;
                case R.id.video_backSecond:
                    themeColor = "#ffdbbd";
                    paperView.setIBackgroundColor(themeColor);
                    PlayerPreferences.saveBackgroundColor(themeColor);
                    resetBackgroundColors();
                    v.setBackgroundResource(R.drawable.video_setting_shape2);
                    break;
                case R.id.video_backThrid:
                    themeColor = "#e5ffae";
                    paperView.setIBackgroundColor(themeColor);
                    resetBackgroundColors();
                    v.setBackgroundResource(R.drawable.video_setting_shape3);
                    PlayerPreferences.saveBackgroundColor(themeColor);
                    break;
                case R.id.video_backFourth:
                    themeColor = "#baffee";
                    paperView.setIBackgroundColor(themeColor);
                    PlayerPreferences.saveBackgroundColor(themeColor);
                    resetBackgroundColors();
                    v.setBackgroundResource(R.drawable.video_setting_shape4);
                    break;
                default:
                    break;
            }
            // Logs font size and background joined by "_", e.g. "100_#ecedee"; the swatch and size
            // taps reach here, the early returns above do not.
            String effect = PlayerPreferences.getBackgroundColor();
            fontSize = paperView.getFontSize() + "";
            try {
                //字体参数与主题参数存到一个字段里；
                AnalysisAgent.recordOperate(PageExtra.getUid(), courseWareId, playList
                                .getCurrent().getVideoId(), OperateType.CHANGE_VIDEO_EFFECT,
                        player.getCurrentPosition() / 1000 + "", "", "", fontSize + "_"
                                + effect, "", getSourceType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 显示"设置"窗口
     */
    private void showSettingPopup() {
        // Built lazily with fontThemeListener and shown at the bottom start of the root layout.
        if (settingPopup == null) {
            settingPopup = new SettingPopup(context, fontThemeListener);
        }
        if (!settingPopup.isShowing()) {
            View parent = findViewById(R.id.fl_player_layout);
            settingPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.START, 0, 0);
        }
    }

    /**
     * Same pattern as dismissMoreMenu: the field is cleared after a successful dismiss, so the
     * next show builds a new popup.
     */
    private void dismissSettingPopup() {
        try {
            if (settingPopup != null && settingPopup.isShowing()) {
                settingPopup.dismiss();
                settingPopup = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换背景模式时，恢复其他背景色；
     */
    private void resetBackgroundColors() {
        // Needs settingPopup to be non-null; it is only called from swatch clicks inside that
        // popup.
        settingPopup.findView(R.id.video_backSecond).setBackgroundColor(
                getResources().getColor(R.color.colorSecond));
        settingPopup.findView(R.id.video_backFourth).setBackgroundColor(
                getResources().getColor(R.color.colorFourth));
        settingPopup.findView(R.id.video_backThrid).setBackgroundColor(
                getResources().getColor(R.color.colorThird));
        settingPopup.findView(R.id.video_backDefault).setBackgroundColor(
                getResources().getColor(R.color.colorDefault));
    }

    /*-------------------------------------视频设置--点击事件处理  end---------------------------*/

    /*-----------------------------   课件下载点击事件处理 start--------------- ---*/

    protected void showNotePanel() {
        // Type 1 is used only in paper mode with data type 1; everything else opens type 0. The
        // panel reports a chosen position back through closeNotePanel.
        autoResume = false;
        int type;
        // 音频播放时为听课模式
        if (isVideoMode || playList.getDataType() != 1) {
            type = 0;
        } else {
            type = 1;
        }
        timeListPanel = new NotePanel(context, type, courseWareId,
                playList.getCurrentTitle(), player.getCurrentPosition(), PageExtra.getUid());
        timeListPanel.setPlayerListener(new PositionListener() {
            @Override
            public void onPosition(int position) {
                closeNotePanel(position);
            }
        });

        this.rootLayout.addView(timeListPanel.getRootView());
        onNotePanelShown();
    }

    /**
     * Logged-in users who have not bought, free subjects, or a stored switch of 1 download at
     * once; only bought paid courses ask the server first.
     */
    private View.OnClickListener downloadListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (PageExtra.isLogin()) {

                int state = CourseDataManager.getDownloadSwitch(subjectId, PageExtra.getUid());
                Boolean isFrensh = CourseTimeHelper.isFree(subjectId);
                // 检测课程是否可以下载
                if (!PageExtra.isBuy() || isFrensh || state == 1) {
                    downloadCurrent();
                    return;
                }
                // 已购买的收费课程，先请求是否开放下载
                sendDownloadRequest();
            } else {// 用户未登录
                PurchaseDialogHelper dialog = new PurchaseDialogHelper(context);
                dialog.showCourseHint(false);
            }
        }
    };

    /**
     * 发送下载请求
     */
    private void sendDownloadRequest() {
        // Only time-list courses with the switch not yet 1 send a request. On code 1, downLoad 1
        // stores the switch and starts the download, otherwise a positive distanceDay shows the
        // wait dialog.
        int state = CourseDataManager.getDownloadSwitch(subjectId, PageExtra.getUid());
        if (this.timeListCourse && state != 1) {
            String uuid = DeviceUtils2.getDeviceId(context);
            CwareDownloadRequest request = new CwareDownloadRequest(uuid, courseId,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {
                            if (json.optInt("code") == 1) {
                                int isDownload = json.optInt("downLoad");
                                int day = json.optInt("distanceDay");
                                if (isDownload == 1) {
                                    CourseDataManager.setDownloadSwitch(subjectId, PageExtra
                                            .getUid(), 1);
                                    downloadCurrent();

                                } else if (day > 0) {
                                    showDownloadWaitDialog(day);
                                }
                            }
                        }
                    }, null);
            // Queued with tag so onDestroy cancels it if the screen closes first.
            BaseApplication.getInstance().addRequest(request, tag);
        }
    }

    /**
     * 提示下载文件还需等待的天数
     */
    @SuppressLint("ShowToast")
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void showDownloadWaitDialog(int day) {
        // The heading is sized 18dp and the rest 12dp; the second span starts one character after
        // the heading to skip the newline, so with day 3 the day count sits in the smaller text.
        final ExitDialog dialog = new ExitDialog(context);
        dialog.show();
        ExitDialog.ExitDialogViews views = dialog.getViews();
        String loadNotice = "抱歉\n您的下载文件正在准备中，还有" + day + "日即可下载";

        SpannableString ss = new SpannableString(loadNotice);
        ss.setSpan(new AbsoluteSizeSpan(18, true), 0, "抱歉".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(12, true), "抱歉".length() + 1,
                loadNotice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        views.messageView.setText(ss);
        views.confirmButton.setText("申请提前开通");
        views.cancelButton.setText("耐心等待");

        dialog.setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent i = new Intent(context, OpenDownloadActivity.class);
                startActivity(i);

            }
        });
    }

    /**
     * 下载当前课件
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void downloadCurrent() {
        // Checks run in order: a task already in the manager only toasts; status 0 starts a new
        // download, 1 only toasts, and 4 resumes a paused one. Off Wi-Fi with Wi-Fi-only on, the
        // info dialog appears instead.
        final CwareVideo download = playList.getCurrent();
        final DownloadTask task = new DownloadTask(download.getCwareId(), download
                .getVideoId());

        final int downloadStartType = DownloadHelper.getDownloadType(download);
        download.setDownloadTask(task);

        // The task is attached to the lesson before the check, so a queued lesson keeps its task
        // reference either way.
        if (downloadManager.getTasks().contains(task)) {
            ToastUtils.showCenteredShort(context, "正在下载中");
        } else if (download.getDownloadStatus() == 0) {

            if (!NetworkUtils.isWifi(context)) {
                if (DownloadSettings.isWifiOnly()) {
                    showWifiOnlyDialog();
                } else {
                    final ExitDialog dialog = new ExitDialog(context);
                    dialog.show();
                    ExitDialog.ExitDialogViews views = dialog.getViews();
                    String loadNotice = "请确认" + "\n" + "您将使用流量进行下载，运营商可能会收取流量费用，请确认是否继续";

                    SpannableString ss = new SpannableString(loadNotice);
                    ss.setSpan(new AbsoluteSizeSpan(18, true), 0,
                            "请确认".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new AbsoluteSizeSpan(12, true), "请确认".length() + 1,
                            loadNotice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    views.messageView.setText(ss);
                    // Confirm is relabelled to cancel and only closes the dialog, while the cancel
                    // button carries on with the mobile-data download.
                    views.confirmButton.setText("取消");
                    views.cancelButton.setText("继续用流量下载");

                    views.confirmButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();

                        }
                    });

                    views.cancelButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            String downloadPath = DownloadHelper.getDownloadPath(context);

                            // Without a usable download root the download is dropped without a
                            // message.
                            if (!StringUtils.isNotEmpty(downloadPath)) {
                                return;
                            }

                            startDownload(download, downloadPath,
                                    downloadStartType);
                        }
                    });
                }
            } else {
                String downloadPath = DownloadHelper.getDownloadPath(context);
                if (!StringUtils.isNotEmpty(downloadPath)) {
                    return;
                }
                startDownload(download, downloadPath,
                        downloadStartType);
            }

        } else if (download.getDownloadStatus() == 1) {
            // 已下载
            ToastUtils.showCenteredShort(context, "已下载");
        } else if (download.getDownloadStatus() == 4) {// 当前视频没下载完成并且暂停了，点击后继续下载
            if (!NetworkUtils.isWifi(context)) {
                if (DownloadSettings.isWifiOnly()) {
                    showWifiOnlyDialog();
                } else {
                    final ExitDialog dialog = new ExitDialog(context);
                    dialog.show();
                    ExitDialog.ExitDialogViews views = dialog.getViews();
                    String loadNotice = "请确认" + "\n" + "您将使用流量进行下载，运营商可能会收取流量费用，请确认是否继续";

                    SpannableString ss = new SpannableString(loadNotice);
                    ss.setSpan(new AbsoluteSizeSpan(18, true), 0,
                            "请确认".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new AbsoluteSizeSpan(12, true), "请确认".length() + 1,
                            loadNotice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    views.messageView.setText(ss);
                    views.confirmButton.setText("取消");
                    views.cancelButton.setText("继续用流量下载");

                    views.confirmButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();

                        }
                    });

                    views.cancelButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            String downloadPath = DownloadHelper.getDownloadPath(context);
                            if (!StringUtils.isNotEmpty(downloadPath)) {
                                return;
                            }
                            continueDownload(download, downloadPath);
                        }
                    });
                }
            } else {
                String downloadPath = DownloadHelper.getDownloadPath(context);
                if (!StringUtils.isNotEmpty(downloadPath)) {
                    return;
                }
                continueDownload(download, downloadPath);
            }
        }

    }

    /**
     * 仅wifi下载时提示用户
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void showWifiOnlyDialog() {
        // Shows a one-button notice: confirm is hidden and a child of the button row is removed,
        // leaving only the acknowledge button.
        final ExitDialog dialog = new ExitDialog(context);
        dialog.show();
        ExitDialog.ExitDialogViews views = dialog.getViews();
        String loadNotice = "请确认" + "\n" + "为节省流量费用，系统设置了仅在wifi环境下下载，如需用流量下载，请到“我的”-“设置”-“下载设置”中进行调整。";

        SpannableString ss = new SpannableString(loadNotice);
        ss.setSpan(new AbsoluteSizeSpan(18, true), 0, "请确认".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(12, true), "请确认".length() + 1,
                loadNotice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        views.messageView.setText(ss);
        views.cancelButton.setText("知道了");
        views.confirmButton.setVisibility(View.GONE);
        ((LinearLayout) views.getChildAt(2)).removeViewAt(1);
        Logger2.info(tag, "checkAvalilableDownloadPath中网络设置不对");

    }

    /**
     * 开始下载
     */
    private void startDownload(CwareVideo download, String downloadPath,
                               int downloadStartType) {
        // 获取下载路径
        download.setMediaType(downloadStartType);
        // An empty URL means the file is not ready. Zip URLs get a signed pkey plus uid and ptime,
        // joined with "&" when the URL already has "?" and "?" otherwise; other URLs are encoded
        // when the setting asks for it.
        String url = DownloadUrlBuilder.build(download, downloadStartType,
                PageExtra.getDeviceToken());
        if (StringUtils.isEmpty(url)) {
            ToastUtils.showCenteredShort(context, "您要下载的文件正在制作中，暂不提供下载！");
            return;

        } else if (url.contains(".zip")) {
            download.setFileName(download.getVideoName() + ".zip");
            String uid = PageExtra.getUid();
            String ptime = DateUtils.format(new Date());
            String verify = SignUtils.sign(uid + ptime + "PLAY_AUTH_KEY");
            if (url.contains("?")) {
                url = url + "&pkey=" + verify + "&uid=" + uid + "&ptime="
                        + ptime;
            } else {
                url = url + "?pkey=" + verify + "&uid=" + uid + "&ptime="
                        + ptime;
            }

            download.setDownloadUrl(url);
        } else {
            download.setFileName(download.getVideoName());
            if (DownloadSettings.isUrlEncode()) {
                url = StringUtils.encode(url);
            }
            download.setDownloadUrl(url);
        }

        // Free flag, trial limit and site key are stamped just before the task is queued.
        fillDownloadInfo(download);

        // A save path of root/cwareId/videoId is created and recorded with status "0" only when
        // the lesson has none yet.
        if (StringUtils.isEmpty(download.getDownloadPath())) {
            String savePath = downloadPath + File.separator + download.getCwareId()
                    + File.separator + StringUtils.toFileName(download.getVideoId());
            CourseDataManager.saveDownloadRecord(courseWareId, download.getVideoId(),
                    downloadStartType, PageExtra.getUid(), savePath, "0");
            download.setDownloadPath(savePath);
        }

        try {

            AnalysisAgent.recordDownload(PageExtra.getUid(), courseWareId,
                    download.getVideoId());
        } catch (Exception e) {
            Logger2.error(tag, e.toString());
        }

        // The task is queued only after the URL, file name and path are all set.
        downloadManager.addTask(download);
        ToastUtils.showCenteredShort(context, "开始下载");
    }

    /**
     * 继续下载
     */
    private void continueDownload(CwareVideo download, String downloadPath) {
        // 获取下载路径
        String url = DownloadUrlBuilder.build(download, download.getMediaType(),
                PageExtra.getDeviceToken());

        // Rebuilds the URL from the media type stored by startDownload, with the same zip signing
        // and encoding rules.
        if (StringUtils.isEmpty(url)) {
            ToastUtils.showCenteredShort(context, "您要下载的文件正在制作中，暂不提供下载！");
            Logger2.info(tag, "启动继续下载时downloadUrl=" + url);
            return;

        } else if (url.contains(".zip")) {
            download.setFileName(download.getVideoName() + ".zip");
            String uid = PageExtra.getUid();
            String ptime = DateUtils.format(new Date());
            String verify = SignUtils.sign(uid + ptime + "PLAY_AUTH_KEY");
            if (url.contains("?")) {
                url = url + "&pkey=" + verify + "&uid=" + uid + "&ptime="
                        + ptime;
            } else {
                url = url + "?pkey=" + verify + "&uid=" + uid + "&ptime="
                        + ptime;
            }

            download.setDownloadUrl(url);
        } else {
            download.setFileName(download.getVideoName());
            if (DownloadSettings.isUrlEncode()) {
                url = StringUtils.encode(url);
            }
            download.setDownloadUrl(url);
        }

        fillDownloadInfo(download);

        // The stored path must contain "/"; if FileUtils reports its folder unavailable, a new
        // path under the current root replaces it in the database and on the lesson.
        boolean isExist = FileUtils.isAvailable(download.getDownloadPath()
                .substring(0, download.getDownloadPath().lastIndexOf("/")), 300);
        if (!isExist) {
            String savePath = downloadPath + File.separator + download.getCwareId()
                    + File.separator + StringUtils.toFileName(download.getVideoId());
            CourseDataManager.updateDownloadPath(courseWareId, download.getVideoId(),
                    PageExtra.getUid(), savePath);
            download.setDownloadPath(savePath);
        }
        downloadManager.addTask(download);
        ToastUtils.showCenteredShort(context, "继续下载");
    }

    /**
     * Recomputed on every start or resume, so a changed subject flag or trial limit reaches the
     * queued task.
     */
    private void fillDownloadInfo(CwareVideo download) {
        download.setFree(CourseTimeHelper.isFree(subjectId));
        download.setTrialLimit(PageExtra.getTrialLimit());
        download.setSiteKey(SiteConfig.getSite());
    }

    /*-----------------------------   课件下载点击事件处理 end--------------------*/


    /**
     * 点击----笔记按钮
     */
    private View.OnClickListener noteListener = new View.OnClickListener() {
        // Runs when the player is prepared or has no positive position yet, and needs a network.
        // Non-time-list courses pause and show the buy or login dialog; time-list courses open the
        // note panel only when the timelist maps the current second to a div.
        @Override
        public void onClick(View v) {
            if (player.isPrepared() || player.getCurrentPosition() <= 0) {
                if (!NetworkUtils.isConnected(context)) {
                    ToastUtils.showCenteredLong(getApplicationContext(),
                            R.string.global_no_internet);
                    return;
                }
                if (!timeListCourse) {
                    pausePlay();
                    if (PageExtra.isLogin()) {
                        showBuyDialog();
                    } else {
                        showLoginDialog();
                    }
                } else {
                    if (paperView.hasTimeList()) {
                        if (paperView.getTimelist().getDivId(player.getCurrentPosition() / 1000) != null) {
                            pausePlay();
                            showNotePanel();
                        } else {
                            ToastUtils.showCenteredLong(getApplicationContext(),
                                    R.string.player_not_support_note);
                        }
                    } else {
                        ToastUtils.showCenteredLong(getApplicationContext(),
                                R.string.player_not_support_note);
                    }
                }

            }

        }
    };

    /**
     * Confirm pauses and leaves for login with autoResume off; cancel reopens the current lesson
     * and resumes it.
     */
    private void showLoginDialog() {

        final Dialog dialog = new Dialog(context, R.style.ShopDialogStyle);
        dialog.setContentView(R.layout.custom_shop_dialog);

        dialog.findViewById(R.id.dailog_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss(); // 弹出登录界面
                        autoResume = false;
                        pausePlay(); // 在登录界面时暂停播放

                        startLogin();

                    }
                });
        dialog.findViewById(R.id.dailog_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        playCurrent();
                        updatePlayState();
                        resumePlay();
                    }
                });

        dialog.show();
    }

    /**
     * Request code 131074 is matched in onActivityResult, where result 131075 finishes this
     * screen.
     */
    private void startLogin() {
        autoResume = false;

        Intent intent = new Intent(context, LoginActivity.class);
        startActivityForResult(intent, 131074);
    }

    /**
     * Leaves for course selection with autoResume off.
     */
    private void goBuy() {

        autoResume = false;

        openChooseCourse();

    }

    private void openChooseCourse() {

        Intent intent = new Intent(context, ChooseSubjectAndCourseActivity.class);

        startActivity(intent);

    }

    /**
     * 显示笔记面板后隐藏控制按钮
     */
    private void onNotePanelShown() {

        // The panel is shown and refreshed before notePanelShowing is set, after which resumePlay
        // keeps the player paused.
        if (timeListPanel != null) {
            timeListPanel.show();
            timeListPanel.refreshNotes();
        }
        notePanelShowing = true;
        // 隐藏除切换横竖屏外的全部按钮
        hideControls();
    }

    /**
     * @param positon -1->正常返回，其他->跳转到该播放位置
     */
    private void closeNotePanel(int positon) {

        // -1 just resumes; any other value is a millisecond position that is sought, drawn on the
        // seek bar and kept as resumePosition so a re-prepare starts there too.
        if (timeListPanel != null) {
            timeListPanel.hide();
        }
        notePanelShowing = false;
        // 显示除切换横竖屏外的全部按钮
        showControls();
        if (-1 == positon) {
            resumePlay();
        } else {
            resumePosition = positon;// 更新播放原始位置时间
            player.seekTo(positon);
            updateSeekBar(positon);
            resumePlay();
        }
    }

    /*-------------------------------------倍速操作 start--------------------  -------------*/
    /**
     * 点击----倍速按钮
     */
    @Override
    protected void onSpeedClick() {
        // Only a prepared player can change speed. Without the Vitamio preference and with isAcc
        // not "true", only the lplayer CPU check matters; otherwise Vitamio must be supported, no
        // add-on download may be running, and a missing library is installed or downloaded before
        // returning.
        if (player != null && player.isPrepared()) {
            if (!MedfyPreferences.getInstance().isPlayVitamio() && !properties.getProperty("isAcc").equals("true")) {
                if (!com.obdera.chinaacc.lplayer.utils.CPUUtils.isCdelPlayerSupport()) {
                    ToastUtils.showCenteredLong(getApplicationContext(),
                            R.string.player_device_not_support_speed);
                    return;
                }
            } else {
                if (!CPUUtils.isVitamioSupport()) {

                    ToastUtils.showCenteredLong(getApplicationContext(),
                            R.string.player_device_not_support_speed);
                    return;
                }
                if (SignatureUtils.isServiceRunning(AddonDownloadService.class
                        .getName(), context)) {
                    ToastUtils.showCenteredLong(getApplicationContext(),
                            R.string.player_download_speed_on);
                    return;
                } else if (!Vitamio.hasLibPlayer(context) && Vitamio.hasLibARM(context)) {// 已经下载但是未加载插件
                    installVitamio();
                    ToastUtils.showCenteredShort(context, "开始安装变速插件");
                    return;
                } else if (isVitamioSupported() && !Vitamio.hasLibPlayer(context)) {
                    // 下载vitamio变速插件
                    if (NetworkUtils.isConnected(context)) {
                        // The add-on is downloaded in a service given the library path, and the
                        // downloading flag is stored in preferences.
                        Intent addonIntent = new Intent(context,
                                AddonDownloadService.class);
                        addonIntent.putExtra("vitamioLibARMPath", Vitamio.getLibARMPath(context));
                        startService(addonIntent);
                        ToastUtils.showCenteredLong(
                                getApplicationContext(),
                                R.string.player_download_speed_addon);
                        MedfyPreferences.getInstance().setDownloading(true);
                    } else {
                        Toast.makeText(context, R.string.global_no_internet,
                                Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            }

            // 当目标播放器为系统自带播放器时，不支持变速
            if (player.getClass().equals(SystemVideoPlayer.class)
                    && !MedfyPreferences.getInstance().isUseSysMediaPlayer()) {
                ToastUtils.showCenteredLong(getApplicationContext(),
                        R.string.player_download_speed_off);
            } else if (player.getClass().equals(SystemVideoPlayer.class)) {
                ToastUtils.showCenteredLong(getApplicationContext(),
                        R.string.player_not_support_speed);
            } else if (isVitamioSupported()) {
                if (speedPopup != null && speedPopup.isShowing()) {
                    dismissSpeedPopup();
                } else {
                    showSpeedPopup();
                }
            } else {
                ToastUtils.showCenteredLong(getApplicationContext(),
                        R.string.player_device_not_support_speed);
            }
        }
    }

    /**
     * 判断是否重新加载插件
     */
    private void installVitamio() {
        // vitamio变速包下载成功
        if (!Vitamio.hasLibPlayer(context) && Vitamio.hasLibARM(context)) {

            // Returns unless isAcc is "true" or the Vitamio preference is on, and unless the CPU
            // supports Vitamio; then starts InitVitamioThread and turns the system-player
            // preference off.
            if (!ConfigManager.getInstance().getProperties().getProperty("isAcc").equals("true")
                    && !MedfyPreferences.getInstance().isPlayVitamio()) {
                return;
            }

            if (!CPUUtils.isVitamioSupport()) {
                return;
            }
            // 安装插件
            new InitVitamioThread(context).start();
            MedfyPreferences.getInstance().setUseSysMediaPlayer(false);
        }
    }

    /**
     * Built lazily with speedItemListener and shown at the bottom end of the root layout.
     */
    private void showSpeedPopup() {
        if (speedPopup == null) {
            speedPopup = new SpeedPopup(context, speedItemListener);
        }
        if (!speedPopup.isShowing()) {
            View parent = findViewById(R.id.fl_player_layout);
            speedPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.END, 0, 0);
        }
    }

    /**
     * Same pattern as dismissMoreMenu, so the next show builds a new popup.
     */
    private void dismissSpeedPopup() {
        try {
            if (speedPopup != null && speedPopup.isShowing()) {
                speedPopup.dismiss();
                speedPopup = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击-------倍速选项
     */
    private View.OnClickListener speedItemListener = new View.OnClickListener() {

        // Preference values differ from the list order: 1.0x is 1, 1.2x is 2, 1.3x is 5, 1.5x is
        // 3, 1.8x is 4 and 0.8x is 7; onPrepared and the handler use the same mapping.
        @Override
        public void onClick(View v) {
            // Closes the time-list segment at the old speed before the new one is applied.
            if (timeListCourse) {
                saveStudyRecord(currentPosition);
            }
            Button mediaSpeedControlButton = (Button) speedButton;
            switch (v.getId()) {
                case R.id.speedbutton_layout:
                    dismissSpeedPopup();
                    break;
                case R.id.speed_btn_one:
                    MedfyPreferences.getInstance().setPlaySpeed(1);
                    player.setSpeed(1f);
                    mediaSpeedControlButton.setText("1.0x");
                    speedMode = 1;
                    speedText = "1.0";
                    dismissSpeedPopup();
                    break;
                case R.id.speed_btn_two:
                    MedfyPreferences.getInstance().setPlaySpeed(2);
                    player.setSpeed(1.2f);
                    mediaSpeedControlButton.setText("1.2x");
                    speedMode = 2;
                    speedText = "1.2";
                    dismissSpeedPopup();
                    break;
                case R.id.speed_btn_three:
                    MedfyPreferences.getInstance().setPlaySpeed(5);
                    player.setSpeed(1.3f);
                    speedMode = 5;
                    mediaSpeedControlButton.setText("1.3x");
                    speedText = "1.3";
                    dismissSpeedPopup();
                    break;
                case R.id.speed_btn_four:
                    MedfyPreferences.getInstance().setPlaySpeed(3);
                    player.setSpeed(1.5f);
                    mediaSpeedControlButton.setText("1.5x");
                    speedMode = 3;
                    speedText = "1.5";
                    dismissSpeedPopup();
                    break;
                case R.id.speed_btn_five:
                    MedfyPreferences.getInstance().setPlaySpeed(4);
                    player.setSpeed(1.8f);
                    // Only the 1.8x choice also sets the sound speed.
                    player.setSoundSpeed(1.8f);
                    mediaSpeedControlButton.setText("1.8x");
                    speedMode = 4;
                    speedText = "1.8";
                    dismissSpeedPopup();
                    break;
                case R.id.speed_btn_half:
                    MedfyPreferences.getInstance().setPlaySpeed(7);
                    player.setSpeed(0.8f);
                    mediaSpeedControlButton.setText("0.8x");
                    speedMode = 7;
                    speedText = "0.8";
                    dismissSpeedPopup();
                    break;
                default:
                    break;
            }
            // A new segment opens at the current second and the change is logged, even when only
            // the popup background was tapped.
            fillStudyRecord(currentPosition, speedText);
            try {
                AnalysisAgent.recordOperate(PageExtra.getUid(), courseWareId, playList
                        .getCurrent().getVideoId(), OperateType.CHANGE_SPEED, player
                        .getCurrentPosition() / 1000 + "", "", speedText, "", "", getSourceType());
            } catch (Exception e) {
                Logger2.error(tag, e.toString());
            }
        }
    };
    /* -------------------------------------倍速操作end-----------------------------------------*/

    @Override
    protected void showControls() {
        // The lock icon comes back only in video mode while the tool bar is hidden.
        super.showControls();
        if (!toolsVisible && isVideoMode) {
            lockImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void hideControls() {
        // Besides the base controls, closes the lesson list when tools were visible and dismisses
        // all three popups.
        super.hideControls();
        if (toolsVisible) {
            videoListView.setVisibility(View.GONE);
            translucentButton.setVisibility(View.GONE);
        }
        dismissMoreMenu();
        dismissSettingPopup();
        dismissSpeedPopup();
    }

    private View.OnClickListener fullscreenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideControls();
        }
    };

    private View.OnClickListener toolsToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Brings the controls back; the button is only visible in paper mode or after a paused
            // lock.
            showControls();
        }
    };

    /**
     * 试题点击时跳转到对应的播放位置
     */
    private BasePaperListener paperListener = new BasePaperListener() {
        @Override
        public void onPaperSelected(String divId) {
            // Selecting a question seeks to its timelist time in seconds times 1000, so a div at
            // 75 seconds seeks to 75000 ms; a time-list segment is closed first.
            if (timeListCourse) {
                saveStudyRecord(currentPosition);
            }
            int position = paperView.getTimelist().getTime(divId) * 1000;
            player.seekTo(position);
            updateSeekBar(position);
        }
    };

    /**
     * 点击----音视频切换按钮
     */
    private View.OnClickListener playPauseListener = new View.OnClickListener() {

        // Works only with no player or a prepared one. From video mode it switches to paper; from
        // paper with data type 1 it stops the stream and reopens it as audio with mode 3; other
        // data types return to video mode.
        @Override
        public void onClick(View arg0) {
            if (player == null || player.isPrepared()) {
                // Offline, only data type 0 may switch views.
                if (!NetworkUtils.isConnected(context) && playList.getDataType() != 0) {
                    ToastUtils.showCenteredLong(getApplicationContext(),
                            R.string.global_no_internet);
                } else {
                    if (isVideoMode) {
                        switchToPaperMode();
                        progressTextView.setTextColor(getResources().getColor(R.color.player_paper_time_text));
                        return;
                    } else if (playList.getDataType() == 1) {
                        if (player.isPrepared()) {
                            savePlayPosition();
                            pausePlay();
                            player.stop();
                        }
                        if (NetworkUtils.isConnected(context)) {
                            // Audio opens on Wi-Fi, or on mobile data when the Wi-Fi check is off;
                            // otherwise nothing reopens.
                            if (NetworkUtils.isWifi(context)
                                    || !MedfyPreferences.getInstance()
                                    .isPlayCheck()) {
                                player.setAudioMode(true);
                                try {
                                    AnalysisAgent
                                            .recordOperate(
                                                    PageExtra.getUid(),
                                                    courseWareId,
                                                    playList.getCurrent().getVideoId(),
                                                    OperateType.CHANGE_VIDEO_EFFECT,
                                                    player.getCurrentPosition() / 1000
                                                            + "", "", "",
                                                    "flash_b", "", getSourceType());
                                } catch (Exception e) {
                                    Logger2.error(tag, e.toString());
                                }
                                openCurrentVideo(3);
                            }
                        } else {
                            // Offline, a prepared player simply resumes where it was.
                            if (player.isPrepared()) {
                                resumePlay();
                            }
                            ToastUtils.showCenteredLong(context.getApplicationContext(),
                                    R.string.global_no_internet);
                        }

                        // Auto-pause is cleared whichever path ran.
                        player.setAutoPause(false);

                    } else {
                        switchToVideoMode();
                    }
                }
            }
        }
    };


    /**
     * Buy leaves for course selection with playback paused; not-now reopens the current lesson and
     * resumes.
     */
    private void showBuyDialog() {

        final Dialog dialog = new Dialog(context, R.style.ShopDialogStyle);
        dialog.setContentView(R.layout.custom_shop_dialog);

        TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
        message.setText("您需要购买课程后才能使用。");

        TextView ok = (TextView) dialog.findViewById(R.id.dailog_ok);
        ok.setText("立即购买");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                autoResume = false;
                pausePlay(); // 在购买界面时暂停播放
                goBuy();

            }
        });

        TextView cancel = (TextView) dialog.findViewById(R.id.dailog_cancel);
        cancel.setText("暂不");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                playCurrent();
                updatePlayState();
                resumePlay();
            }
        });
        dialog.show();
    }

    /**
     * Acts only with no player or a prepared one; pause and resume each log analytics in seconds,
     * and resume re-arms the 10-second auto-hide.
     */
    @Override
    protected void togglePlay() {
        if (player == null || player.isPrepared()) {
            if (player != null && player.isPlaying()) {
                pausePlay();
                try {
                    AnalysisAgent.recordOperate(PageExtra.getUid(), courseWareId, playList.getCurrent().getVideoId(),
                            OperateType.PAUSE, "" + player.getCurrentPosition() / 1000, "", "", "", "",
                            getSourceType());
                } catch (Exception e) {
                    Logger2.error(tag, e.toString());
                }
            } else {
                resumePlay();
                try {
                    AnalysisAgent.recordOperate(PageExtra.getUid(), courseWareId, playList.getCurrent().getVideoId(),
                            OperateType.CONTINUE, "" + player.getCurrentPosition() / 1000, "", "", "", "",
                            getSourceType());
                } catch (Exception e) {
                    Logger2.error(tag, e.toString());
                }
                handler.sendEmptyMessageDelayed(131072, 10000L);
            }
        }
    }

    /**
     * Saves the position and closes time-list records first. Offline, stepping back needs the
     * previous lesson downloaded; on the first lesson only a toast appears, and if opening fails
     * moveToNext undoes the step.
     */
    @Override
    protected void playPrevious() {
        savePlayPosition();
        if (timeListCourse) {
            savePaperAction();
            saveStudyRecord(currentPosition);
        }
        if (!NetworkUtils.isConnected(context)
                && (playList.getPrevious() == null || playList.getPrevious().getDownloadStatus() != 1)) {
            if (playList.getPrevious() == null) {
                ToastUtils.showCenteredLong(getApplicationContext(), R.string.player_first_video);
            } else {
                ToastUtils.showCenteredLong(getApplicationContext(), R.string.global_no_internet);
            }
        } else {
            if (player != null && !playList.isFirst()) {
                player.stop();
            }
            if (playList.isFirst()) {
                ToastUtils.showCenteredLong(context, R.string.player_first_video);
            } else {
                sideBar.setPointTimes(null);
                if (playList.moveToPrevious()) {
                    try {
                        AnalysisAgent.recordOperate(PageExtra.getUid(), courseWareId,
                                playList.getCurrent().getVideoId(), OperateType.LAST_LECTURE,
                                "" + player.getCurrentPosition() / 1000, "", "", "", "", getSourceType());
                    } catch (Exception e) {
                        Logger2.error(tag, e.toString());
                    }
                    if (!openCurrentVideo(0)) {
                        playList.moveToNext();
                    }
                }
            }
        }
    }

    /**
     * Same flow as playPrevious in the other direction; audio mode is cleared so the next lesson
     * opens as video, and any exception is logged.
     */
    @Override
    protected void playNext() {
        try {
            savePlayPosition();
            if (timeListCourse) {
                savePaperAction();
                saveStudyRecord(currentPosition);
            }
            if (!NetworkUtils.isConnected(context)) {
                if (playList == null) {
                    return;
                }
                if (playList.getNext() == null || playList.getNext().getDownloadStatus() != 1) {
                    if (playList.getNext() == null) {
                        ToastUtils.showCenteredLong(context, R.string.player_last_video);
                        return;
                    }
                    ToastUtils.showCenteredLong(getApplicationContext(), R.string.global_no_internet);
                    return;
                }
            }
            if (player != null && !playList.isLast()) {
                player.stop();
            }
            if (playList.isLast()) {
                ToastUtils.showCenteredLong(context, R.string.player_last_video);
            } else {
                sideBar.setPointTimes(null);
                if (playList.moveToNext()) {
                    try {
                        AnalysisAgent.recordOperate(PageExtra.getUid(), courseWareId,
                                playList.getCurrent().getVideoId(), OperateType.NEXT_LECTURE,
                                "" + player.getCurrentPosition() / 1000, "", "", "", "", getSourceType());
                    } catch (Exception e) {
                        Logger2.error(tag, e.toString());
                    }
                    if (player != null && player.isAudioMode()) {
                        player.setAudioMode(false);
                    }
                    if (!openCurrentVideo(0)) {
                        playList.moveToPrevious();
                    }
                }
            }
        } catch (Exception e) {
            Logger2.error(tag, e.toString());
        }
    }

    /**
     * 打开当前课件，试卷类型跳转到试卷页面
     *
     * @return 是否已开始播放（或不需继续处理）
     */
    private boolean openCurrentVideo(int mode) {
        // Video type "3" opens PaperActivity and finishes this screen; paid lessons (free flag
        // "0") outside time-list courses show buy or login. Lessons with local status -1 need a
        // network, and a refused mobile connection returns true so callers keep the selection.
        boolean opened = false;
        CwareVideo video = playList.getCurrent();
        if (video != null) {
            if (video.getVideoType() != null && video.getVideoType().equalsIgnoreCase("3")) {
                Intent intent = new Intent(this, PaperActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("videoID", video.getVideoId());
                bundle.putString("cwareID", courseWareId);
                bundle.putString("cwareUrl", courseWareUrl);
                bundle.putString("videoName", video.getVideoName());
                bundle.putString("downloadPath", video.getDownloadPath());
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            } else if (!timeListCourse && "0".equals(video.getFreeFlag())) {
                if (PageExtra.isLogin()) {
                    showBuyDialog();
                } else {
                    showLoginDialog();
                }
            } else {
                int status = CourseDataManager.getLocalStatus(courseWareId, playList.getCurrentTitle());
                if (status == -1) {
                    if (!NetworkUtils.isConnected(context)) {
                        ToastUtils.showCenteredLong(getApplicationContext(),
                                R.string.global_no_internet);
                        return opened;
                    }
                    if (MedfyPreferences.getInstance().isPlayCheck() && !NetworkUtils.isWifi(context)) {
                        ToastUtils.showCenteredLong(getApplicationContext(),
                                R.string.global_open_only_wifi);
                        return true;
                    }
                }
                // Title and question panel switch to the new lesson before the playlist opens it.
                titleText.setText(video.getVideoName());
                if (paperView != null) {
                    paperView.init(courseWareId, courseWareUrl, playList.getCurrentTitle(), playList.getCurrentDescription());
                    paperView.loadPaper();
                }
                playList.open(status, mode);
                // Video or paper mode follows the lesson's media type, and only once playCurrent
                // has started opening it.
                if (playCurrent()) {
                    if (video.getMediaType() == 0) {
                        switchToVideoMode();
                    } else {
                        switchToPaperMode();
                    }
                    opened = true;
                }
            }
        }
        return opened;
    }

    /**
     * Only online streams are resumed; local playback is left as it is.
     */
    @Override
    protected void resumeOnlinePlay() {
        if (player != null && player.isOnline()) {
            resumePlay();
        }
    }

    /**
     * Only online streams are paused; local playback keeps running.
     */
    @Override
    protected void pauseOnlinePlay() {
        if (player != null && player.isOnline()) {
            pausePlay();
        }
    }

    /*---------------------音量亮度调节触屏处理---------------------------*/

    @Override
    protected void onTouchEnd(BasePlayerActivity.TouchType touchType) {
        // Reports the swipe's start and end percentages, e.g. "40-70", in one analytics slot for
        // volume and the next for brightness, then resets them to -1. A finished horizontal drag
        // then seeks, and drag state is always reset.
        try {
            if (touchType == BasePlayerActivity.TouchType.VolumeTouch) {
                brightVolumeLayout.setVisibility(View.GONE);
                String param = volumeRange[0] + "-" + volumeRange[1];
                try {
                    AnalysisAgent.recordOperate(PageExtra.getUid(), courseWareId,
                            playList.getCurrent().getVideoId(), OperateType.VOLUME,
                            player.getCurrentPosition() / 1000 + "", "", "", param, "", getSourceType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                volumeRange[0] = -1;
                volumeRange[1] = -1;
            } else if (touchType == BasePlayerActivity.TouchType.BrightTouch) {
                brightVolumeLayout.setVisibility(View.GONE);
                String param = brightnessRange[0] + "-" + brightnessRange[1];
                try {
                    AnalysisAgent.recordOperate(PageExtra.getUid(), courseWareId,
                            playList.getCurrent().getVideoId(), OperateType.SET_COLOR,
                            player.getCurrentPosition() / 1000 + "", "", "", "", param, getSourceType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                brightnessRange[0] = -1;
                brightnessRange[1] = -1;
            }
            // 拖动进度的动作完成之后，进度同步
            if (dragStartPosition != -1) {
                seekToDragPosition();
                // dragPosition is zeroed only after seekToDragPosition has used it.
                dragPosition = 0;
            }
            resetProgressDrag();// 恢复进度拖动时的默认数据，图标、文字
        } catch (Exception e) {
            Logger2.error(tag, e.toString());
        }
    }

    /**
     * 重置进度数据
     */
    private void resetProgressDrag() {
        // Runs after every touch end, so the drag overlay and gesture type never carry into the
        // next gesture.
        gestureType = -1;
        dragStartPosition = -1;
        progressLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 跳转到拖动位置并同步试题
     */
    private void seekToDragPosition() {
        // Closes a time-list segment, logs the move from the current second to the target second,
        // then seeks and resyncs the paper.
        if (timeListCourse) {
            saveStudyRecord(currentPosition);
        }
        try {
            AnalysisAgent.recordOperate(PageExtra.getUid(), courseWareId, playList
                            .getCurrent().getVideoId(), OperateType.DRAG,
                    player.getCurrentPosition() / 1000 + "", dragPosition / 1000 + "", "", "", "",
                    getSourceType());
        } catch (Exception e) {
            Logger2.error(tag, e.toString());
        }

        player.seekTo(dragPosition);
        syncPaper();
    }

    /*-------------------------------------音量亮度调节触屏处理--结束--------------------  -------------*/
    /**
     * 试题同步
     */
    private void syncPaper() {
        // Switches the paper only when the timelist names a non-empty div other than the one
        // shown, saving the old question's action first; otherwise counts an unsynced tick.
        // currentPosition is refreshed either way.
        int position = player.getCurrentPosition() / 1000;
        String divId = paperView.getTimelist().getDivId(position);
        if (StringUtils.isNotEmpty(divId) && !divId.equals(paperView.getDivID())) {
            savePaperAction();
            paperView.syncPaper(divId);
        } else {
            paperView.unsyncedCount++;
        }
        currentPosition = position;
    }

    /**
     * The max is reset to the duration on each call, using 180000 ms when the duration is 0;
     * values outside 0 to max-1 leave the thumb in place, so 200000 with an unknown duration is
     * ignored.
     */
    private void updateSeekBar(int value) {
        int duration = player.getDuration();
        if (duration == 0) {// 获取duration失败时按3分钟处理
            duration = 3 * 60 * 1000;
        }
        seekBar.setMax(duration);
        if (value >= 0 && value < seekBar.getMax()) {
            seekBar.setProgress(value);
        }
    }

    /**
     * 横向滑动调节播放进度
     */
    @Override
    protected void onHorizontalSlide(float ts) {
        // The slide is divided by 5 and used as a fraction of the duration, so ts 0.5 moves 10% of
        // the clip.
        dragProgress(ts / 5.0f);
    }

    /**
     * 控制播放时间
     */
    private void dragProgress(float ts) {
        // The first call of a swipe records the start, clamping negatives to 0, and shows the
        // overlay; nothing seeks until onTouchEnd.
        if (dragStartPosition == -1) {
            dragStartPosition = player.getCurrentPosition();
            if (dragStartPosition < 0)
                dragStartPosition = 0;
            progressLayout.setVisibility(View.VISIBLE);
        }
        try {
            // The sign of duration times ts picks the forward or rewind icon; running out of
            // memory while loading it is caught.
            if (player.getDuration() * ts > 0) {
                progressImage.setImageResource(R.drawable.fast_foward);
            } else {
                progressImage.setImageResource(R.drawable.fast_rewind);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // Target is start plus duration times ts, clamped to 0 through the duration; start 60000,
        // duration 600000 and ts 0.1 give 120000.
        dragPosition = (int) (player.getDuration() * ts) + dragStartPosition;
        if (dragPosition > player.getDuration()) {
            dragPosition = player.getDuration();
        } else if (dragPosition < 0) {
            dragPosition = 0;
        }
        updateSeekBar(dragPosition);
        progressTextView.setText(TimeFormatter.format(dragPosition / 1000)
                + "/" + TimeFormatter.format(player.getDuration() / 1000));
        progressTextView.invalidate();
        // The overlay colors the dragged time, while the seek bar label shows plain text.
        progressText.setText(Html.fromHtml("<font color='#0E85C5'>"
                + TimeFormatter.format(dragPosition / 1000) + "</font>/"
                + TimeFormatter.format(player.getDuration() / 1000)));
        progressText.invalidate();
    }

    @Override
    protected void onVolumeChanged(int position, int total) {
        // Percentages use integer division, so 7 of 15 becomes 46; the first change of a swipe
        // sets both ends and later ones only the end. total must not be 0.
        brightVolumeLayout.setVisibility(View.VISIBLE);
        brightVolumeTitle.setText("音量");
        brightVolumeValue.setText(position + "/" + total);
        if (volumeRange[0] == -1) {
            volumeRange[0] = position * 100 / total;
            volumeRange[1] = position * 100 / total;
        } else {
            volumeRange[1] = position * 100 / total;
        }
    }

    @Override
    protected void onBrightnessChanged(int position, int total) {
        // Same bookkeeping as onVolumeChanged, kept in brightnessRange.
        brightVolumeLayout.setVisibility(View.VISIBLE);
        brightVolumeTitle.setText("亮度");
        brightVolumeValue.setText(position + "/" + total);
        if (brightnessRange[0] == -1) {
            brightnessRange[0] = position * 100 / total;
            brightnessRange[1] = position * 100 / total;
        } else {
            brightnessRange[1] = position * 100 / total;
        }
    }

    /**
     * SeekBar拖动时显示的时间
     */
    @Override
    protected void onSeekProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only the time label follows the thumb; the seek waits for onSeekStop.
        try {
            progressTextView.setText(TimeFormatter.format(progress / 1000)
                    + "/" + TimeFormatter.format(player.getDuration() / 1000));
            progressTextView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*-------------------------------------SeekBar.OnSeekBarChangeListener  start---------------------------*/

    /**
     * 拖动进度的抬起
     */
    @Override
    protected void onSeekStop(SeekBar bar) {
        // Ignored unless prepared; logs the drag, closes a time-list segment, then seeks to the
        // bar's millisecond value and resyncs the paper.
        if (player != null && player.isPrepared()) {
            try {
                AnalysisAgent
                        .recordOperate(PageExtra.getUid(), courseWareId, playList.getCurrent()
                                        .getVideoId(), OperateType.DRAG,
                                player.getCurrentPosition() / 1000 + "", bar.getProgress()
                                        / 1000 + "", "", "", "", getSourceType());
            } catch (Exception e) {
                Logger2.error(tag, e.toString());
            }
            if (timeListCourse) {
                saveStudyRecord(currentPosition);
            }
            player.seekTo(bar.getProgress());
            syncPaper();
        }
    }

    /**
     * 拖动进度的按下
     */
    @Override
    protected void onSeekStart(SeekBar bar) {
        // 时间表课程播放
        if (timeListCourse) {
            // A time-list segment is closed when the thumb is grabbed so the drag time is not
            // counted as watched.
            saveStudyRecord(currentPosition);
        }

    }

    /*---------------------------------SeekBar.OnSeekBarChangeListener  end--------------------------*/

    /**
     * 继续播放，在线播放时检查网络
     */
    private void resumePlay() {
        // Online playback needs a connection and, when the Wi-Fi check is on, Wi-Fi; a refusal
        // only toasts. With the note panel open the call pauses instead of resuming.
        if (player != null && player.isOnline()) {
            if (NetworkUtils.isConnected(context)) {
                if ((!NetworkUtils.isWifi(context) && MedfyPreferences
                        .getInstance().isPlayCheck())) {
                    ToastUtils.showCenteredLong(
                            context,
                            R.string.global_please_use_wifi);
                } else {
                    if (notePanelShowing) {
                        pausePlay();
                    } else {
                        player.resume();
                    }
                    playButton.setBackgroundResource(R.drawable.pause_button);
                }
            } else {
                ToastUtils.showCenteredLong(context,
                        R.string.global_no_internet);
            }
        } else {
            if (notePanelShowing) {
                pausePlay();
            } else {
                player.resume();
            }
            playButton.setBackgroundResource(R.drawable.pause_button);
        }
    }

    /**
     * 暂停播放并更换播放图标
     */
    private void pausePlay() {
        // The play icon is set even when there is no player.
        if (player != null) {
            player.pause();
        }
        playButton.setBackgroundResource(R.drawable.play_button);
    }

    @Override
    protected void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * surfaceCreated时设置显示View 加载播放视频
     */
    @Override
    protected void onSurfaceCreated(SurfaceHolder holder) {
        // Each new surface is given to the player, the position is saved through onError(-3), and
        // the current lesson is opened again.
        this.surfaceHolder = holder;
        player.setSurfaceView(surfaceView);
        player.setSurfaceHolder(this.surfaceHolder);
        Logger2.info(tag, "surfaceCreated............");
        if (playerListener != null) {
            playerListener.onError(-3);
        }
        playCurrent();
    }

    /**
     * surfaceDestroyed时停止播放
     */
    @Override
    protected void onSurfaceDestroyed(SurfaceHolder holder) {
        // The position is saved through onError(-2) before the player stops, so the stored value
        // is the last point played.
        Logger2.info(tag, "surfaceDestroyed..........");
        if (playerListener != null) {
            playerListener.onError(-2);
        }
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Retries the current lesson as an online stream under the same network and Wi-Fi checks as
     * playCurrent.
     */
    protected void replayOnline() {
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.showCenteredLong(getApplicationContext(), R.string.global_no_internet);
            updatePlayState();
        } else if (MedfyPreferences.getInstance().isPlayCheck()
                && !NetworkUtils.isWifi(context)) {
            ToastUtils.showCenteredLong(getApplicationContext(),
                    R.string.global_open_only_wifi);
            updatePlayState();
        } else {
            player.open(playList.getCurrent(), true,
                    playList.getCurrentNoteId(),
                    PageExtra.getDeviceToken());
        }
    }

    /**
     * With a network, status 1 in audio mode streams, a downloaded lesson plays locally, and
     * otherwise a non-empty note id streams while an empty one fails; offline, status -1 fails and
     * anything else plays locally. Returns true only when open is called.
     */
    protected boolean playCurrent() {
        boolean status = false;
        // The loading tip appears only when nothing is already playing.
        if (player != null && !player.isPlaying())
            showTip(getResources().getString(
                    R.string.player_load_rtsp));
        int playType = playList.getStatus();// 当前视频播放状态
        boolean isOnline;
        if (NetworkUtils.isConnected(context)) {// 有网络
            if (playType == 1 && player.isAudioMode()) {
                isOnline = true;// 在线
            } else if (playList.getCurrent().getDownloadStatus() == 1) {
                isOnline = false; // 本地
            } else {
                if (StringUtils.isNotEmpty(playList.getCurrentNoteId())) {
                    isOnline = true;// 在线
                } else {

                    ToastUtils.showCenteredLong(getApplicationContext(),
                            R.string.player_no_url);
                    updatePlayState();
                    return status;
                }
            }
        } else {// 无网络
            if (playType == -1) {
                ToastUtils.showCenteredLong(getApplicationContext(),
                        R.string.global_no_internet);
                updatePlayState();
                return status;
            }
            isOnline = false;
        }
        // A stream is refused on mobile data when the Wi-Fi check is on; local files are always
        // allowed.
        if (isOnline && MedfyPreferences.getInstance().isPlayCheck()
                && !NetworkUtils.isWifi(context)) {
            ToastUtils.showCenteredLong(getApplicationContext(),
                    R.string.global_open_only_wifi);
            updatePlayState();
        } else {
            player.open(playList.getCurrent(), isOnline,
                    playList.getCurrentNoteId(),
                    PageExtra.getDeviceToken());
            status = true;
        }
        return status;
    }

    /**
     * Playback resumes before the base onStart runs.
     */
    @Override
    protected void onStart() {
        Logger2.info(tag, "onStart");
        resumePlayback();
        super.onStart();
    }

    @Override
    protected void resumePlayback() {
        // Only a prepared player resumes, and the controls are hidden for it.
        if (player != null) {
            if (player.isPrepared()) {
                resumePlay();
                hideControls();
            }
        }
    }

    @Override
    protected void pausePlayback() {
        // Only a prepared player pauses, and the controls are shown for it.
        if (player != null) {
            if (player.isPrepared()) {
                pausePlay();
                showControls();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.info(tag, "onResume");
        // Unless locked, the controls return, and an open note panel keeps playback paused.
        if (!isLocked) {
            showControls();
            if (notePanelShowing) {
                pausePlay();
                autoResume = false;
            }
        }
        // Non-system players get the display size with the longer side as width, so 1080 by 1920
        // is passed as 1920 by 1080.
        if (vitamioUsed && player != null) {
            int currentWidth = this.getWindowManager().getDefaultDisplay().getWidth();
            int currentHeight = this.getWindowManager().getDefaultDisplay().getHeight();
            if (currentWidth > currentHeight) {
                player.setDisplaySize(currentWidth, currentHeight);
            } else {
                player.setDisplaySize(currentHeight, currentWidth);
            }
        }
        // The shared DownloadManager replaces the one built in initViews before the receivers are
        // registered.
        downloadManager = DownloadManager.getInstance();
        registerDownloadReceivers();
        startOrientationListener();
        registerBatteryReceiver();
    }

    /**
     * Saves the position and time-list records, then unregisters exactly what onResume registered,
     * so the two must stay paired.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger2.info(tag, "onPause");
        if ((player != null && player.isPrepared())) {
            savePlayPosition();
        }

        if (timeListCourse) {
            savePaperAction();
            saveStudyRecord(currentPosition);
        }

        unregisterDownloadReceivers();
        unregisterBatteryReceiver();
        stopOrientationListener();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        Logger2.info(tag, "onDestroy");
        // Cancels tagged requests, the clock and the paper view, releases then destroys the
        // player, and drops queued handler messages before the shared fields are nulled.
        BaseApplication.getInstance().cancelRequests(tag);
        if (clockTimer != null)
            clockTimer.cancel();
        if (paperView != null) {
            paperView.release();
        }

        if (player != null) {
            player.release();
        }
        if (player != null) {
            player.destroy();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        playList = null;
        downloadManager = null;

        player = null;
        paperView = null;
        clockTimer = null;
        playerListener = null;
        broadcastManager = null;

    }

    /**
     * 注册插件下载和课件下载监听器
     */
    private void registerDownloadReceivers() {
        // Builds a fresh add-on receiver each time; both receivers are nulled in
        // unregisterDownloadReceivers, so each onResume registers new ones.
        this.addonDownloadReceiver = new AddonDownloadReceiver(context);
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("com.obdera.libarm.downlaod");
        broadcastManager.registerReceiver(addonDownloadReceiver, downloadFilter);
        // 下载监听接收者
        if (downloadReceiver == null) {
            this.downloadReceiver = new DownloadReceiver(videos, courseWareId);
            downloadFilter = new IntentFilter();
            downloadFilter.addAction("com.obdera.frame.downloadUpdate");
        }
        broadcastManager.registerReceiver(downloadReceiver, downloadFilter);
    }

    /**
     * 移除下载监听器
     */
    private void unregisterDownloadReceivers() {
        // The null checks allow an unregister before any registration.
        if (addonDownloadReceiver != null)
            broadcastManager.unregisterReceiver(addonDownloadReceiver);
        if (downloadReceiver != null)
            broadcastManager.unregisterReceiver(downloadReceiver);
        addonDownloadReceiver = null;
        downloadReceiver = null;
    }

    /**
     * 点击back键或其他退出Activity相关方法
     */
    private void exit() {
        // Order matters: analytics, time-list records and position are saved before the sync
        // service starts and the screen finishes.
        Logger2.info(tag, "关闭播放器，释放资源");
        MobclickAgent.onEvent(context, "Player_Return");
        try {

            AnalysisAgent.recordOperate(PageExtra.getUid(), courseWareId, playList
                    .getCurrent().getVideoId(), OperateType.STOP_PLAY_VIDEO, player.getCurrentPosition() / 1000
                    + "", "", "", "", "", getSourceType());
        } catch (Exception e) {
            Logger2.error(tag, e.toString());
        }
        if (timeListCourse) {
            savePaperAction();
            saveStudyRecord(currentPosition);
        }
        savePlayPosition();
        // The sync service starts only with a network, with the COURSE_STUDY_BEHAVIOR command and
        // isNew set.
        if (NetworkUtils.isConnected(this)) {// 有网时启动同步
            Intent syncIntent = new Intent(this, SyncService.class);
            syncIntent.putExtra("isNew", true);
            syncIntent.putExtra("cmd", "COURSE_STUDY_BEHAVIOR");
            startService(syncIntent);
        }
        finishWithProgress();
    }

    /**
     * 从继续学习进入时，退出播放器前更新课程进度
     */
    private void finishWithProgress() {
        // Only with from set to "continue_study" and a known course id is the course progress
        // loaded and stored; finish() runs in every case.
        String extra = getIntent().getStringExtra("from");
        if (!StringUtils.isEmpty(extra)) {
            if ("continue_study".equals(extra) && courseId != null) {
                CourseProgressUtil.loadCourseProgress(this, courseId,
                        new DatePickerDialog.SelectCallback<Double>() {
                            @Override
                            public void onSuccess(Double progress) {
                                try {
                                    CourseWareStore.updateProgress(progress.doubleValue() + "",
                                            courseId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
        finish();
    }

    /**
     * 开始监听屏幕方向
     */
    private void startOrientationListener() {
        // A new listener is created on each onResume and stopped and dropped in onPause.
        this.orientationListener = OrientationListener.create(context);
        orientationListener.setCallback(orientationCallback);
        orientationListener.start();
    }

    /**
     * 设置横屏或反向横屏
     */
    OrientationListener.Callback orientationCallback = new OrientationListener.Callback() {

        // Only landscape and reverse landscape are ever requested, and a request is skipped when
        // that orientation is already set.
        @Override
        public void onReverseLandscape() {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }

        @Override
        public void onLandscape() {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    };

    /**
     * 停止监听屏幕方向
     */
    private void stopOrientationListener() {
        if (orientationListener != null) {
            orientationListener.stop();
        }
        orientationListener = null;
    }

    /**
     * The receiver is handed batteryImage; ACTION_BATTERY_CHANGED is a sticky broadcast, so the
     * current state is delivered right after registering.
     */
    private void registerBatteryReceiver() {
        this.batteryReceiver = new BatteryReceiver(batteryImage);
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(this.batteryReceiver, batteryFilter);
    }

    /**
     * Clears the field so a second unregister does nothing.
     */
    private void unregisterBatteryReceiver() {
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        batteryReceiver = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 with result 1 carries a millisecond position that is sought, kept as
        // resumePosition and resumed; data must not be null here.
        if (requestCode == 0 && resultCode == 1) {
            Logger2.error(tag, "position=" + data.getIntExtra("position", 0));
            resumePosition = data.getIntExtra("position", 0);// 跳转时间
            player.seekTo(data.getIntExtra("position", 0));
            updateSeekBar(data.getIntExtra("position", 0));
            resumePlay();
            showControls();

        }
        // Returning from requests 4097 or 4098 clears auto-pause.
        if ((requestCode == 4098
                || requestCode == 4097) && player != null) {
            player.setAutoPause(false);
        }
        if (requestCode == 131074
                && resultCode == 131075) {// 登录的回调
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger2.info(tag, "onKeyDown");
        // Menu shows the controls unless locked; the headset button toggles playback.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (isLocked) {
                CustomToast.show(context, "已锁屏");
                return false;
            } else {
                showControls();
            }
        } else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {// 耳机按键
            togglePlay();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {// 返回键
            // Back is refused while locked unless the last lesson has completed; otherwise it
            // closes an open note panel, or pauses and exits. Repeated Back events fall through to
            // the base class.
            if (isLockMode()
                    && (!playList.isLast() || !player.isCompleted())) {
                CustomToast.show(context, "已锁屏");
                return false;
            } else if (notePanelShowing) {// 正在查看笔记面板
                closeNotePanel(-1);
                return true;
            } else {
                if (player != null && player.isPrepared()) {
                    pausePlay();// 防止在退出后，视频依然在后台播放。
                    exit();
                } else {
                    exit();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
