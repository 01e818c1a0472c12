/*
 * Lists the videos of one courseware chapter and lets the user play them, open handouts, and
 * download them one at a time or in a batch. Videos are first read from the local playlist store,
 * and a network chapter request then refreshes them when the cache has expired or nothing is
 * stored. Download progress arrives two ways: through local broadcasts handled by
 * DownloadReceiver, and through the DownloadCallback passed to the DownloadManager, which updates
 * the download table. Each CwareVideo's downloadStatus drives the click behaviour. Value 0 starts
 * a download, 1 is complete, 4 resumes, and 3 is set only by one error case. The shared fields
 * videoList, refreshing and batchRunning coordinate the UI thread, the receiver and the batch
 * worker thread.
 */
package com.obdera.medfy.phone.course.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.analysis.AnalysisAgent;
import com.obdera.classroom.cwarepackage.zip.CwareUnzipper;
import com.obdera.classroom.cwarepackage.download.DownloadSettings;
import com.obdera.classroom.cwarepackage.download.DownloadHelper;
import com.obdera.classroom.cwarepackage.download.DownloadUrlBuilder;
import com.obdera.download.down.DownloadTask;
import com.obdera.download.down.DownloadListener;
import com.obdera.download.down.DownloadManager;
import com.obdera.encode.Encode;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.SiteConfig;
import com.obdera.frame.crypto.FileCipher;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.db.DatabaseHelper;
import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.FileUtils;
import com.obdera.frame.utils.KeyUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StorageUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.frame.widget.DialogUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.frame.widget.XListView;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.SplashActivity;
import com.obdera.medfy.phone.app.ui.widget.LoadErrLayout;
import com.obdera.medfy.phone.app.ui.widget.LoadingLayout;
import com.obdera.medfy.phone.app.util.DialogHelper;
import com.obdera.medfy.phone.app.util.PurchaseDialogHelper;
import com.obdera.medfy.phone.course.entity.ChapterInfo;
import com.obdera.medfy.phone.course.entity.CourseWare;
import com.obdera.medfy.phone.course.entity.CwareVideo;
import com.obdera.medfy.phone.course.entity.VideoPart;
import com.obdera.medfy.phone.course.adapter.DownloadVideoAdapter;
import com.obdera.medfy.phone.course.db.CourseDataManager;
import com.obdera.medfy.phone.course.db.PlaylistHelper;
import com.obdera.medfy.phone.course.player.PlayController;
import com.obdera.medfy.phone.course.task.ChapterListRequest;
import com.obdera.medfy.phone.course.task.CwareDownloadRequest;
import com.obdera.medfy.phone.course.task.PaperDownloader;
import com.obdera.medfy.phone.course.task.UrlBuilder;
import com.obdera.medfy.phone.course.task.VideoSaveTask;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.personal.ui.SettingDownloadActivity;
import com.obdera.medfy.phone.personal.ui.SettingPlayActivity;
import com.obdera.medfy.phone.shopping.ui.ChooseSubjectAndCourseActivity;
import com.obdera.medfy.phone.shopping.ui.MajorAreaListActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Is both the click listener for the bar buttons and popup buttons and the item click and
 * long-click listener for the video list.
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private TextView titleText;
	private TextView leftBarText;
	private TextView rightBarText;
	private PopupWindow downloadPopup;
	private XListView listView;
	private LoadingLayout loadingLayout;
	private LoadErrLayout loadErrLayout;
	private LocalBroadcastManager localBroadcastManager;
	private DownloadReceiver downloadReceiver;
	private IntentFilter receiverFilter;
	private PurchaseDialogHelper pageHelper;

	/**
	 * Is taken from the CourseWare extra in initData, where an empty value closes the screen. It
	 * keys the playlist store, the download records and the download callbacks.
	 */
	private String cwareId;
	private String cwareUrl;
	private String cwareName;
	private String chapterId;
	private String subjectId;
	/**
	 * Is a mixed list: String entries are part headers and CwareVideo entries are videos. Every
	 * reader therefore checks instanceof before casting.
	 */
	private ArrayList videoList;
	/**
	 * Is the list position minus one, used directly as an index into videoList by playOrOpenVideo
	 * and passed to the player as "index".
	 */
	private int selectedIndex;
	private DownloadVideoAdapter adapter;
	/**
	 * Is the "distanceDay" value from the download-switch response. When it is positive and
	 * downloads are not yet switched on, download actions show the pre-open dialog instead of
	 * downloading.
	 */
	private int remainingDays = 0;
	/**
	 * Is 1 when downloads are enabled for this subject and user. Other values mean downloads are
	 * not yet open. It is re-read from CourseDataManager before every download decision.
	 */
	private int downloadSwitch;
	/**
	 * Is false while the user drags the list. Progress broadcasts are ignored then, so rows are
	 * not redrawn mid-scroll.
	 */
	private boolean scrollIdle = true;
	/**
	 * Is set by loadLocalVideos and cleared by refreshAdapter or releaseResources. While it is
	 * true, DownloadReceiver drops every broadcast because videoList may be in the middle of being
	 * replaced.
	 */
	private boolean refreshing = false;
	/**
	 * Is set by batchDownload while its worker thread runs, so downloadAll ignores repeated taps
	 * until the thread finishes.
	 */
	private boolean batchRunning = false;
	private DownloadManager downloadManager;

	/**
	 * Holds the part-grouped list built by mergeVideoParts from the latest network response.
	 * loadLocalVideos falls back to it when the local store returns nothing.
	 */
	private ArrayList groupedVideos = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks the server once per creation whether downloads are open. The result lands
		// asynchronously in downloadSwitch and remainingDays.
		this.fetchDownloadState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Replaces the manager built in initData with the shared instance before any list or
		// adapter is built from it. The adapters and download calls that follow therefore use the
		// instance returned here.
		this.downloadManager = DownloadManager.getInstance();
		// Rebuilds the list on every resume, so changes made in the player or the download manager
		// screen appear on return.
		this.loadChapterData();
		this.registerDownloadReceiver();
	}

	@Override
	protected void onPause() {
		// Pairs with registerDownloadReceiver in onResume. Broadcasts are only handled while the
		// screen is in the foreground.
		this.localBroadcastManager.unregisterReceiver(this.downloadReceiver);
		super.onPause();
	}

	/**
	 * 注册下载更新广播
	 */
	private void registerDownloadReceiver() {
		// The receiver and filter are created once and re-registered on each resume. The same
		// object is the one unregistered in onPause.
		if (this.downloadReceiver == null) {
			this.downloadReceiver = new DownloadReceiver();
			this.receiverFilter = new IntentFilter();
			this.receiverFilter.addAction("com.obdera.frame.downloadUpdate");
		}
		this.localBroadcastManager.registerReceiver(this.downloadReceiver, this.receiverFilter);
	}

	@Override
	protected void initContentView() {
		this.setContentView(R.layout.download_video_layout);
	}

	@Override
	protected void initData() {
		this.localBroadcastManager = LocalBroadcastManager.getInstance(this.activity);
		// Is read without a null check, so the launching screen must always supply "cware_extra".
		final CourseWare courseWare = (CourseWare) this.getIntent().getSerializableExtra("cware_extra");
		if (courseWare.getCwareName() != null) {
			this.cwareName = courseWare.getCwareName();
		} else {
			// Builds a display name from year name, title and class name in parentheses. It is
			// used only when the courseware has no name of its own.
			this.cwareName = "" + courseWare.getCYearName() + "" + courseWare.getCwareTitle() + "(" + courseWare.getCwClassName() + ")";
		}
		this.cwareId = courseWare.getCwareId();
		this.cwareUrl = courseWare.getCwareUrl();
		this.chapterId = courseWare.getCwId();
		this.subjectId = PageExtra.getSubjectId();
		// All four identifiers are required. If any one is empty, a toast is shown and the
		// activity finishes without creating the purchase helper or the download manager.
		if (!StringUtils.isNotEmpty(this.cwareId) || !StringUtils.isNotEmpty(this.cwareUrl) || !StringUtils.isNotEmpty(this.chapterId) || !StringUtils.isNotEmpty(this.subjectId)) {
			ToastUtils.showLong(this.activity, "");
			this.finish();
		} else {
			this.pageHelper = new PurchaseDialogHelper(this);
			// Sets the download concurrency. The multi-thread setting gives 4 threads and
			// otherwise 2.
			final int threadCount = DownloadSettings.isMultiThread() ? 4 : 2;
			this.downloadManager = new DownloadManager(this.activity, threadCount, SplashActivity.class, new DownloadCallback());
		}
	}

	@Override
	protected void initViews() {
		this.titleText = (TextView) this.findViewById(R.id.bar_title);
		this.leftBarText = (TextView) this.findViewById(R.id.bar_left);
		this.rightBarText = (TextView) this.findViewById(R.id.bar_right);
		// Enlarges the tap area of the left bar button by 80 on each side without changing its
		// drawn size.
		ViewUtils.setTouchPadding(this.leftBarText, 80, 80, 80, 80);
		// Moves the right bar button out of its parent into a new full-width RelativeLayout that
		// pins it to the right and centres it vertically. The wrapper is then added back to the
		// same parent.
		final RelativeLayout parent = (RelativeLayout) this.rightBarText.getParent();
		parent.removeView(this.rightBarText);
		final RelativeLayout layout = new RelativeLayout(this.activity);
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.setLayoutParams(params);
		layout.addView(this.rightBarText);
		parent.addView(layout);
		ViewUtils.setTouchPadding(this.rightBarText, 80, 80, 80, 80);
		this.listView = (XListView) this.findViewById(R.id.videoListView);
		this.loadingLayout = (LoadingLayout) this.findViewById(R.id.loading);
		this.loadErrLayout = (LoadErrLayout) this.findViewById(R.id.LoadErr);
		// Only pull-to-refresh is enabled. onLoadMore is empty because the whole chapter arrives
		// in one request.
		this.listView.setPullRefreshEnable(true);
		this.listView.setPullLoadEnable(false);
		this.titleText.setSingleLine(false);
		this.titleText.setText("");
		this.rightBarText.setBackgroundResource(R.drawable.navigationbar_downloa_selector);
	}

	@Override
	protected void initListeners() {
		this.rightBarText.setOnClickListener(this);
		this.leftBarText.setOnClickListener(this);
		this.loadErrLayout.setRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(VideoActivity.this.activity)) {
					VideoActivity.this.requestChapterList();
				} else {
					ToastUtils.showCenteredShort(VideoActivity.this.activity, VideoActivity.this.activity.getString(R.string.global_no_internet));
				}
			}
		});
		this.listView.setOnItemClickListener(this);
		this.listView.setOnItemLongClickListener(this);
		this.listView.setOnScrollListener(this.scrollListener);
		this.listView.setRefreshListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				if (!NetworkUtils.isNetworkAvailable(VideoActivity.this.activity)) {
					VideoActivity.this.listView.finishRefresh();
					ToastUtils.showCenteredShort(VideoActivity.this.activity, VideoActivity.this.activity.getString(R.string.global_no_internet));
				} else {
					// A user who has not bought the course gets no network request. Message 98
					// just ends the refresh animation after 500 ms so the pull gesture still gives
					// feedback.
					if (!PageExtra.isBuy()) {
						VideoActivity.this.handler.sendMessageDelayed(VideoActivity.this.handler.obtainMessage(98), 500L);
					} else {
						VideoActivity.this.requestChapterList();
					}
				}
			}

			@Override
			public void onLoadMore() {
			}
		}, PageExtra.getUid(), this.cwareId, "1105");
	}

	@Override
	protected void initEvents() {
		// Message 8 is not sent from this class; the handler is passed to VideoSaveTask. On
		// message 8 the list reloads from the local store. Message 100 comes from the batch worker
		// and redraws rows on the UI thread. Message 98 ends a pull refresh.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 8:
						VideoActivity.this.listView.completeRefresh();
						// After the save task finishes, the list is re-read from storage rather
						// than taken from the response, so downloaded state from the store is
						// shown. If nothing is found, the error layout appears.
						if (VideoActivity.this.loadLocalVideos()) {
							VideoActivity.this.refreshAdapter();
						} else {
							VideoActivity.this.loadErrLayout.setErrVisible(true);
						}
						break;
					case 98:
						VideoActivity.this.listView.finishRefresh();
						break;
					case 100:
						VideoActivity.this.updateAdapter();
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Shows local data first when there is any, and then refreshes from the network only if the
	 * API cache entry for this user and chapter has expired. With no local data, the network is
	 * tried, and offline it shows the error layout and a toast.
	 */
	private void loadChapterData() {
		if (this.loadLocalVideos()) {
			this.refreshAdapter();
			// The cache key is the configured interface name followed by uid and chapterId.
			// requestChapterList marks the same key as updated on success, which resets the
			// expiry.
			final boolean needRefresh = ApiCache.isExpired(0, ConfigManager.getInstance().getProperties().getProperty("COURSE_MYVIDEO_INTERFACE") + PageExtra.getUid() + this.chapterId);
			if (NetworkUtils.isNetworkAvailable(this) && needRefresh) {
				this.requestChapterList();
			}
		} else if (NetworkUtils.isNetworkAvailable(this)) {
			this.requestChapterList();
		} else {
			this.loadErrLayout.setErrVisible(true);
			ToastUtils.showCenteredShort(this.activity, this.activity.getString(R.string.global_no_internet));
		}
	}

	/**
	 * Skips the request when the course is not bought or the stored switch is already 1. A cached
	 * 1 therefore avoids a network call on every visit.
	 */
	private void fetchDownloadState() {
		this.downloadSwitch = CourseDataManager.getDownloadSwitch(this.subjectId, PageExtra.getUid());
		if (PageExtra.isBuy() && this.downloadSwitch != 1) {
			final String deviceId = DeviceUtils2.getDeviceId(this.activity);
			final CwareDownloadRequest request = new CwareDownloadRequest(deviceId, this.chapterId, new Response.Listener() {
				@Override
				public void onResponse(Object response) {
					this.handleResponse((JSONObject) response);
				}

				public void handleResponse(final JSONObject response) {
					// Only a response with code 1 is used. The switch is written back to storage
					// only when it becomes 1, so a closed switch is re-checked on the next visit.
					if (response.optInt("code") == 1) {
						VideoActivity.this.downloadSwitch = response.optInt("downLoad");
						VideoActivity.this.remainingDays = response.optInt("distanceDay");
						if (VideoActivity.this.downloadSwitch == 1) {
							CourseDataManager.setDownloadSwitch(VideoActivity.this.subjectId, PageExtra.getUid(), 1);
						}
					}
				}
			}, null);
			BaseApplication.getInstance().addRequest(request, this.tag);
		}
	}

	/**
	 * Hides the error layout and shows the refresh header before sending the chapter list request.
	 * The request is tagged so releaseResources can cancel it.
	 */
	private void requestChapterList() {
		this.loadErrLayout.setErrVisible(false);
		this.listView.startRefresh();
		final String url = UrlBuilder.buildActionUrl("ChapterListInfo", this.activity, this.chapterId, "");
		final ChapterListRequest request = new ChapterListRequest(this.activity, url, new Response.Listener() {
			@Override
			public void onResponse(final Object response) {
				this.handleChapters((ChapterInfo) response);
			}

			public void handleChapters(final ChapterInfo chapterObj) {
				final HashMap map = new HashMap();
				map.put("videos", chapterObj.getVideos());
				map.put("videoParts", chapterObj.getVideoParts());
				// Saving requires a video list in the response and a non-empty cwareId. Otherwise
				// only the refresh animation is stopped and the current list stays.
				if (map != null && map.get("videos") != null && StringUtils.isNotEmpty(VideoActivity.this.cwareId)) {
					ApiCache.markUpdated(ConfigManager.getInstance().getProperties().getProperty("COURSE_MYVIDEO_INTERFACE") + PageExtra.getUid() + VideoActivity.this.chapterId);
					// Builds groupedVideos before the save thread starts. loadLocalVideos can then
					// fall back to it when the message 8 reload finds nothing stored.
					VideoActivity.this.mergeVideoParts(map, VideoActivity.this.cwareId);
					new Thread(new VideoSaveTask(VideoActivity.this.activity, VideoActivity.this.handler, map, VideoActivity.this.cwareId)).start();
				} else {
					VideoActivity.this.listView.completeRefresh();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
				Logger2.logInfo(VideoActivity.this.tag, error.toString());
				VideoActivity.this.listView.completeRefresh();
				if (VideoActivity.this.loadLocalVideos()) {
					VideoActivity.this.refreshAdapter();
				} else {
					VideoActivity.this.loadErrLayout.setErrVisible(true);
				}
			}
		});
		BaseApplication.getInstance().addRequest(request, this.tag);
	}

	/**
	 * Groups videos under their parts. For example, parts A (id 10) and B (id 20) with videos v1
	 * (chapter 10), v2 (chapter 20) and v3 (chapter 10) give ["A", v1, v3, "B", v2]. A part with
	 * no videos gets no header. A video whose chapter id matches no part is left out.
	 */
	private void mergeVideoParts(final HashMap map, final String cwareID) {
		// The grouped list is cleared on each call, so a second response replaces earlier groups
		// instead of appending to them.
		this.groupedVideos.clear();
		final ArrayList videoParts = (ArrayList) map.get("videoParts");
		final ArrayList videoLists = (ArrayList) map.get("videos");
		if (videoParts != null && videoLists != null) {
			int videoPartsSize = videoParts.size();
			int videoSize = videoLists.size();
			if (videoPartsSize > 0) {
				for (int j = 0; j < videoPartsSize; ++j) {
					final VideoPart videoPart = (VideoPart) videoParts.get(j);
					final String chapterID = videoPart.getPartId();
					final String partName = videoPart.getPartName();
					final ArrayList lists = new ArrayList();
					for (int k = 0; k < videoLists.size(); ++k) {
						if (chapterID.equals(((CwareVideo) videoLists.get(k)).getChapterId())) {
							lists.add(videoLists.get(k));
						}
					}
					if (lists != null && lists.size() > 0) {
						this.groupedVideos.add(partName);
						for (int k = 0; k < lists.size(); ++k) {
							// Looks up any stored download row for the video. Its media type,
							// sizes, status, path and update time are copied onto the entity, so
							// the list shows the download state alongside the server data.
							final Map maps = PlaylistHelper.getDownloadInfo(cwareID, StringUtils.encodeKey(((CwareVideo) lists.get(k)).getVideoId()));
							if (maps != null) {
								((CwareVideo) lists.get(k)).setMediaType((int) maps.get("Type"));
								((CwareVideo) lists.get(k)).setDownloadSize((int) maps.get("downloadsize"));
								((CwareVideo) lists.get(k)).setSize((int) maps.get("size"));
								((CwareVideo) lists.get(k)).setDownloadPath(PlaylistHelper.getDownloadPath(cwareID, StringUtils.encodeKey(((CwareVideo) lists.get(k)).getVideoId())));
								final int status = (int) maps.get("isDownload");
								// A stored row whose isDownload is 0 has already been started, so
								// it is shown as status 4. A tap on such a row then calls
								// resumeDownload instead of starting from scratch.
								if (status == 0) {
									((CwareVideo) lists.get(k)).setDownloadStatus(4);
								} else {
									((CwareVideo) lists.get(k)).setDownloadStatus(status);
								}
								((CwareVideo) lists.get(k)).setDownloadPath(String.valueOf(maps.get("Path")));
								((CwareVideo) lists.get(k)).setUpdateTime(String.valueOf(maps.get("UpdateTime")));
							}
							this.groupedVideos.add(lists.get(k));
						}
					}
				}
			} else if (videoLists.size() > 0) {
				for (int i = 0; i < videoSize; ++i) {
					final Map maps = PlaylistHelper.getDownloadInfo(cwareID, StringUtils.encodeKey(((CwareVideo) videoLists.get(i)).getVideoId()));
					if (maps != null) {
						((CwareVideo) videoLists.get(i)).setMediaType((int) maps.get("Type"));
						((CwareVideo) videoLists.get(i)).setDownloadSize((int) maps.get("downloadsize"));
						((CwareVideo) videoLists.get(i)).setSize((int) maps.get("size"));
						((CwareVideo) videoLists.get(i)).setDownloadPath(PlaylistHelper.getDownloadPath(cwareID, StringUtils.encodeKey(((CwareVideo) videoLists.get(i)).getVideoId())));
						final int status = (int) maps.get("isDownload");
						if (status == 0) {
							((CwareVideo) videoLists.get(i)).setDownloadStatus(4);
						} else {
							((CwareVideo) videoLists.get(i)).setDownloadStatus(status);
						}
						((CwareVideo) videoLists.get(i)).setDownloadPath(String.valueOf(maps.get("Path")));
						((CwareVideo) videoLists.get(i)).setUpdateTime(String.valueOf(maps.get("UpdateTime")));
					}
					this.videoList.add(videoLists.get(i));
				}
			}
		}
	}

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(final AbsListView view, final int scrollState) {
			// AbsListView reports 1 for a touch scroll and 0 for idle. Fling (2) leaves the flag
			// as it was, so updates stay paused during a fling that follows a drag.
			if (scrollState == 1) {
				VideoActivity.this.scrollIdle = false;
			} else if (scrollState == 0) {
				VideoActivity.this.scrollIdle = true;
			}
		}

		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		}
	};

	/**
	 * Always builds a new adapter over the current videoList, because loadLocalVideos may have
	 * swapped in a different list object. Clearing refreshing here lets DownloadReceiver resume
	 * handling broadcasts.
	 */
	private void refreshAdapter() {
		if (this.videoList != null && this.videoList.size() > 0) {
			this.loadErrLayout.setErrVisible(false);
			this.adapter = new DownloadVideoAdapter(this.activity, this.videoList, this.downloadManager, this.cwareId, this.chapterId);
			this.adapter.setDownloadActionListener(this.itemActionListener);
			this.listView.setAdapter(this.adapter);
		} else {
			ToastUtils.showCenteredShort(this.activity, "");
			this.listView.setAdapter(null);
		}
		this.refreshing = false;
	}

	/**
	 * Is the cheap path used for status changes. It redraws the existing adapter and creates one
	 * only if none exists yet. It does not pick up a replaced videoList.
	 */
	private void updateAdapter() {
		if (this.videoList != null) {
			if (this.adapter != null) {
				this.adapter.notifyDataSetChanged();
			} else {
				this.adapter = new DownloadVideoAdapter(this.activity, this.videoList, this.downloadManager, this.cwareId, this.chapterId);
				this.adapter.setDownloadActionListener(this.itemActionListener);
				this.listView.setAdapter(this.adapter);
			}
		}
	}

	/**
	 * Returns true only when nowTimeStr is earlier than time. Both strings use the pattern
	 * "yyyy-MM-dd HH:mm:ss". An empty time, or a parse error in either string, gives false.
	 */
	public boolean isDateBefore(final String time, final String nowTimeStr) {
		boolean isBefore = false;
		if (StringUtils.isNotEmpty(time)) {
			try {
				final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				final Date nowTime = sdf.parse(nowTimeStr);
				final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				final Date indate = sdf1.parse(time);
				isBefore = nowTime.before(indate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return isBefore;
	}

	/**
	 * Handles the download broadcast. cmd 0 resets every in-progress row, 5 carries progress, 8
	 * marks completion, and -1 carries an errorType. Every command except 0 needs a DownloadTask
	 * extra matching a video in the current list, or it is ignored.
	 */
	public class DownloadReceiver extends BroadcastReceiver {
		private Toast toast;

		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (!VideoActivity.this.refreshing) {
				final int cmd = intent.getIntExtra("cmd", -1);
				final DownloadTask key = (DownloadTask) intent.getSerializableExtra("downloadIndex");
				// Takes the shared manager instance before handling, so later calls from this
				// screen use it.
				VideoActivity.this.downloadManager = DownloadManager.getInstance();
				CwareVideo course = null;
				if (cmd != 0) {
					if (key == null || VideoActivity.this.videoList == null || VideoActivity.this.videoList.isEmpty()) {
						return;
					}
					course = VideoActivity.this.findVideoByKey(key);
					if (course == null) {
						return;
					}
				}
				switch (cmd) {
					case 0:
						if (!NetworkUtils.isNetworkAvailable(context)) {
							ToastUtils.showCenteredShort(context, "");
						}
						// Command 0 applies to the whole list. It shows a toast when offline, and
						// every video beyond status 1 is set to 4.
						VideoActivity.this.resetDownloadStatus();
						break;
					case 5:
						if (VideoActivity.this.scrollIdle) {
							// Progress values default to 0 when an extra is missing. They are
							// applied only while the list is idle, so progress sent during a
							// scroll is skipped rather than queued.
							final int downloadSize = intent.getIntExtra("downloadSize", 0);
							final int size = intent.getIntExtra("size", 0);
							final int percent = intent.getIntExtra("percent", 0);
							course.setDownloadSize(downloadSize);
							course.setSize(size);
							course.setPercent(percent);
							VideoActivity.this.updateAdapter();
						}
						break;
					case 8:
						// Completion sets the downloaded size to the total. It re-reads the path
						// and update time from the playlist store, because the download may have
						// been moved or timestamped there.
						course.setDownloadSize(course.getTotalSize());
						course.setDownloadStatus(1);
						final String downloadPath = PlaylistHelper.getDownloadPath(VideoActivity.this.cwareId, course.getVideoId());
						final String UpdateTime = PlaylistHelper.getUpdateTime(VideoActivity.this.cwareId, course.getVideoId());
						course.setDownloadPath(downloadPath);
						course.setUpdateTime(UpdateTime);
						VideoActivity.this.updateAdapter();
						break;
					case -1:
						// The error type is unboxed from a serializable extra, so the sender must
						// always include it. Type 12 sets status 3, and every other type,
						// including unknown ones, sets status 4 so the row can be resumed.
						switch ((Integer) intent.getSerializableExtra("errorType")) {
							case 12:
								ToastUtils.showCenteredShort(context, "");
								course.setDownloadStatus(3);
								break;
							case 14:
								ToastUtils.showCenteredShort(context, "\u4e0b\u8f7d\u5730\u5740\u6216\u5b58\u50a8\u8def\u5f84\u4e3a\u7a7a");
								course.setDownloadStatus(4);
								break;
							case 13:
								ToastUtils.showCenteredShort(context, "");
								course.setDownloadStatus(4);
								break;
							case 15:
								if (ViewUtils.isSdCardFull()) {
									// One Toast object is kept per receiver and updated in place,
									// so repeated errors of this type replace the message instead
									// of stacking toasts.
									if (this.toast == null) {
										this.toast = Toast.makeText(context, (CharSequence) "\u9ed8\u8ba4\u4e0b\u8f7d\u8def\u5f84\u6240\u5728SD\u5361\u7a7a\u95f4\u4e0d\u8db3", Toast.LENGTH_SHORT);
									} else {
										this.toast.setText((CharSequence) "\u9ed8\u8ba4\u4e0b\u8f7d\u8def\u5f84\u6240\u5728SD\u5361\u7a7a\u95f4\u4e0d\u8db3");
									}
									this.toast.setGravity(Gravity.CENTER, 0, 0);
									this.toast.show();
								}
								course.setDownloadStatus(4);
								break;
							case 11:
								ToastUtils.showCenteredShort(context, "\u4e0b\u8f7d\u5b8c\u6210\u5904\u7406\u5f02\u5e38\uff0c\u8bf7\u5c1d\u8bd5\u5728\u3010\u4e0b\u8f7d\u8bbe\u7f6e\u3011\u4e2d\u5f00\u542f\u5907\u7528\u4e0b\u8f7d\u901a\u9053");
								course.setDownloadStatus(4);
								break;
							default:
								course.setDownloadStatus(4);
								break;
						}
						VideoActivity.this.updateAdapter();
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Both popup buttons close the popup first. Download management and the popup itself require
	 * purchase or login, and the purchase or login prompt is shown otherwise.
	 */
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.download_all_button:
				this.dismissDownloadPopup();
				this.downloadAll();
				break;
			case R.id.download_manage_button:
				this.dismissDownloadPopup();
				if (PageExtra.isBuy()) {
					this.startActivity(new Intent(this, DownloadingActivity.class));
					this.overridePendingTransition(R.anim.activity_left_in, R.anim.major_anim);
				} else {
					this.checkPurchaseOrLogin();
				}
				break;
			case R.id.bar_left:
				this.finish();
				this.overridePendingTransition(R.anim.major_anim, R.anim.activity_left_out);
				break;
			case R.id.bar_right:
				if (PageExtra.isLogin()) {
					this.showDownloadPopup();
				} else {
					this.checkPurchaseOrLogin();
				}
				break;
		}
	}

	/**
	 * A logged-in user is offered the purchase flow. A user who is not logged in gets a dialog
	 * whose confirm button opens LoginActivity.
	 */
	private void checkPurchaseOrLogin() {
		if (PageExtra.isLogin()) {
			DialogHelper.showPurchaseDialog(this.activity, new DialogHelper.ConfirmCallback() {
				@Override
				public void onConfirm() {
					MobclickAgent.onEvent(VideoActivity.this.activity, "Chapterlist_Buy");
					VideoActivity.this.openShopByMajor();
				}
			});
		} else {
			DialogHelper.showTrialUnavailableDialog(this.activity, new DialogHelper.ConfirmCallback() {
				@Override
				public void onConfirm() {
					VideoActivity.this.startActivity(new Intent(VideoActivity.this.activity, LoginActivity.class));
				}
			});
		}
	}

	/**
	 * Major id 65 opens the area list and any other parsed id opens subject and course selection.
	 * A non-numeric id becomes -1 and only logs an error.
	 */
	private void openShopByMajor() {
		int majorId;
		try {
			majorId = Integer.valueOf(PageExtra.getMid());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			majorId = -1;
		}
		if (65 == majorId) {
			final Intent intent = new Intent(this.activity, MajorAreaListActivity.class);
			intent.putExtra("Major_Id", majorId);
			this.activity.startActivity(intent);
		} else if (-1 != majorId) {
			final Intent intent = new Intent(this.activity, ChooseSubjectAndCourseActivity.class);
			intent.putExtra("Major_Id", majorId);
			this.activity.startActivity(intent);
		} else {
			Log.e("shop", "major id \u9519\u8bef!");
		}
	}

	/**
	 * Statuses 0 (not started) and 1 (complete) are kept. Everything above 1 becomes 4, so after a
	 * connection loss every active or failed row shows as resumable.
	 */
	private void resetDownloadStatus() {
		if (this.videoList != null) {
			for (final Object obj : this.videoList) {
				if (obj instanceof CwareVideo && obj != null) {
					final CwareVideo entity = (CwareVideo) obj;
					if (entity.getDownloadStatus() <= 1) {
						continue;
					}
					entity.setDownloadStatus(4);
				}
			}
			this.updateAdapter();
		}
	}

	/**
	 * Type "3" entries are handouts and are fetched by PaperDownloader and recorded as complete at
	 * once. Every other type gets a download URL and is queued on the DownloadManager. videoType
	 * is stored as the media type so a later resume can rebuild the same URL.
	 */
	private void startDownload(final CwareVideo course, final String sdCardPath, final int videoType) {
		MobclickAgent.onEvent(this.activity, "tabclassroomSubjectSourseDownload");
		final String cwareType = course.getVideoType();
		if ("3".equals(cwareType)) {
			Logger2.logInfo(this.tag, "\u4ec5\u8bb2\u4e49\uff0c\u4e0b\u8f7d\u8bb2\u4e49");
			final String cwareKey = CourseDataManager.getCwareUrl(this.cwareId);
			String downloadPath = course.getDownloadPath();
			if (StringUtils.isEmpty(downloadPath)) {
				// For example, root "/r", cware "c1" and video id v give "/r/c1/" followed by
				// toFileName(v). An existing path from an earlier attempt is reused.
				downloadPath = sdCardPath + File.separator + course.getCwareId() + File.separator + StringUtils.toFileName(course.getVideoId());
			}
			FileUtils.createDir(downloadPath);
			new PaperDownloader(this.getApplicationContext(), cwareKey, new DownloadTask(course.getCwareId(), course.getVideoId()), downloadPath);
			CourseDataManager.saveDownloadRecord(this.cwareId, course.getVideoId(), videoType, PageExtra.getUid(), downloadPath, "");
			course.setDownloadStatus(1);
			course.setDownloadPath(downloadPath);
			this.updateAdapter();
		} else {
			course.setMediaType(videoType);
			final String tmpUrl = DownloadUrlBuilder.build(course, videoType, PageExtra.getSid());
			if (StringUtils.isEmpty(tmpUrl)) {
				ToastUtils.showCenteredShort(this.activity, "\u60a8\u8981\u4e0b\u8f7d\u7684\u6587\u4ef6\u6b63\u5728\u5236\u4f5c\u4e2d\uff0c\u6682\u4e0d\u63d0\u4f9b\u4e0b\u8f7d\uff01");
			} else {
				// Zip packages need a signed URL. pkey signs uid plus the formatted current time,
				// and the same uid and time go into the query so the server can check the
				// signature.
				if (tmpUrl.contains(".zip")) {
					course.setFileName(course.getFileName() + ".zip");
					final String uid = PageExtra.getUid();
					final String ptime = DateUtils.formatDate(new Date());
					final String pkey = SignUtils.sign(uid + ptime + "");
					String downloadUrl;
					// The separator depends on an existing query string. For example, "a.zip"
					// becomes "a.zip?pkey=..&uid=..&ptime=..", while "a.zip?v=2" becomes
					// "a.zip?v=2&pkey=..&uid=..&ptime=..".
					if (tmpUrl.contains("?")) {
						downloadUrl = tmpUrl + "&pkey=" + pkey + "&uid=" + uid + "&ptime=" + ptime;
					} else {
						downloadUrl = tmpUrl + "?pkey=" + pkey + "&uid=" + uid + "&ptime=" + ptime;
					}
					course.setDownloadUrl(downloadUrl);
				} else {
					course.setFileName(course.getFileName());
					// For non-zip files the URL is percent-encoded only when the URL-encode
					// setting is on. The same setting chooses the post-download processing in
					// DownloadCallback.
					if (DownloadSettings.isUrlEncode()) {
						course.setDownloadUrl(StringUtils.encodeUrl(tmpUrl));
					} else {
						course.setDownloadUrl(tmpUrl);
					}
				}
				this.fillDownloadInfo(course);
				// A download record is written only on the first attempt. Later calls keep the
				// path already stored on the entity.
				if (StringUtils.isEmpty(course.getDownloadPath())) {
					final String downloadPath = sdCardPath + File.separator + course.getCwareId() + File.separator + StringUtils.toFileName(course.getVideoId());
					CourseDataManager.saveDownloadRecord(this.cwareId, course.getVideoId(), videoType, PageExtra.getUid(), downloadPath, "");
					course.setDownloadPath(downloadPath);
				}
				// Analytics errors are swallowed so that a reporting failure never stops the task
				// from being queued.
				try {
					AnalysisAgent.recordDownload(PageExtra.getUid(), this.cwareId, course.getVideoId());
				} catch (Exception e) {
				}
				this.downloadManager.addTask(course);
			}
		}
	}

	/**
	 * Copies subject, school and site details onto the video. startDownload and resumeDownload
	 * both call it before queuing a task.
	 */
	private void fillDownloadInfo(final CwareVideo course) {
		course.setSpecialSubject(PageExtra.isSpecialSubject());
		course.setSchoolId(PageExtra.getSchoolId());
		course.setSiteKey(SiteConfig.getSite());
	}

	/**
	 * 从本地加载下载
	 */
	private boolean loadLocalVideos() {
		// Sets refreshing, which stays true until refreshAdapter clears it. A caller that gets
		// true must call refreshAdapter, or broadcasts stay blocked.
		this.refreshing = true;
		this.loadingLayout.show();
		final String key = KeyUtils.getKey(this.activity);
		this.videoList = PlaylistHelper.loadVideos(this.cwareId, key, PageExtra.getUid(), this.subjectId);
		this.loadingLayout.hide();
		boolean result;
		if (this.videoList != null && this.videoList.size() > 0) {
			result = true;
		} else if (this.groupedVideos != null && this.groupedVideos.size() > 0) {
			this.videoList = this.groupedVideos;
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Checks run in order. A re-entrant batch is ignored first. Then the download switch is
	 * checked against remaining days, then network presence, then wifi. On mobile data the
	 * wifi-only setting blocks with a settings dialog, and otherwise a confirmation dialog runs
	 * the batch on confirm.
	 */
	private void downloadAll() {
		if (this.batchRunning || this.videoList == null) {
			return;
		}
		this.downloadSwitch = CourseDataManager.getDownloadSwitch(this.subjectId, PageExtra.getUid());
		// Purchased, non-special subjects whose downloads are not yet open but still have days
		// left see the pre-open dialog instead of downloading.
		if (PageExtra.isBuy() && !PageExtra.isSpecialSubject() && this.downloadSwitch != 1 && this.remainingDays > 0) {
			this.showPreOpenDialog();
		} else if (NetworkUtils.isNetworkAvailable(this.activity)) {
			if (!NetworkUtils.isWifi(this.activity)) {
				if (DownloadSettings.isWifiOnly()) {
					this.showWifiDownloadDialog();
				} else {
					final CourseDialog dialog = new CourseDialog(this.activity);
					dialog.show();
					final CourseDialog.ContentLayout dialogContentView = dialog.getContentView();
					dialogContentView.titleView.setText("");
					dialogContentView.messageView.setText("\u60a8\u5c06\u4f7f\u7528\u6d41\u91cf\u8fdb\u884c\u4e0b\u8f7d\uff0c\u8fd0\u8425\u5546\u53ef\u80fd\u4f1a\u6536\u53d6\u60a8\u7684\u6d41\u91cf\u8d39\u7528\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u7ee7\u7eed");
					dialogContentView.cancelButton.setText("");
					dialogContentView.confirmButton.setText("\u7ee7\u7eed\u7528\u6d41\u91cf\u4e0b\u8f7d");
					dialogContentView.cancelButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(final View v) {
							dialog.cancel();
						}
					});
					dialogContentView.confirmButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(final View v) {
							dialog.cancel();
							VideoActivity.this.batchDownload();
						}
					});
				}
			} else {
				this.batchDownload();
			}
		} else {
			ToastUtils.showCenteredShort(this.activity, this.activity.getString(R.string.global_no_internet));
		}
	}

	/**
	 * Does nothing when no download root is available. The loop runs on a worker thread behind a
	 * non-cancelable spinner.
	 */
	private void batchDownload() {
		final String sdCardPath = DownloadHelper.getDownloadPath(this.activity);
		if (StringUtils.isNotEmpty(sdCardPath)) {
			this.batchRunning = true;
			final ProgressDialog progressDialog = DialogUtils.createSpinnerDialog(this.activity, "\u6279\u91cf\u4e0b\u8f7d\u5904\u7406\u4e2d...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			new Thread() {
				@Override
				public void run() {
					for (final Object obj : VideoActivity.this.videoList) {
						if (obj == null) {
							continue;
						}
						if (!(obj instanceof CwareVideo)) {
							continue;
						}
						final CwareVideo entity = (CwareVideo) obj;
						// Without a purchase, only videos with free flag "1" are downloaded. Part
						// header strings and nulls are skipped.
						if (!PageExtra.isBuy() && !"1".equals(entity.getFreeFlag())) {
							continue;
						}
						final DownloadTask key = new DownloadTask(entity.getCwareId(), entity.getVideoId());
						final int videoType = DownloadHelper.getDownloadType(entity);
						// Skips videos already queued, because DownloadTask equality decides
						// membership. Handouts (type "3") are skipped too, so the batch queues
						// only video downloads.
						if (VideoActivity.this.downloadManager.getTasks().contains(key) || "3".equals(entity.getVideoType())) {
							continue;
						}
						entity.setDownloadTask(key);
						// Status 0 starts a new download, status 4 resumes, and complete or other
						// states are left alone.
						if (entity.getDownloadStatus() == 0) {
							VideoActivity.this.startDownload(entity, sdCardPath, videoType);
						} else {
							if (entity.getDownloadStatus() != 4) {
								continue;
							}
							VideoActivity.this.resumeDownload(entity, sdCardPath);
						}
					}
					// Row updates made on the worker thread are redrawn through message 100 on the
					// UI thread. batchRunning is cleared only after the whole list has been
					// processed.
					VideoActivity.this.handler.sendEmptyMessage(100);
					progressDialog.cancel();
					VideoActivity.this.batchRunning = false;
				}
			}.start();
		}
	}

	@SuppressLint("ShowToast")
	private void showPreOpenDialog() {
		final CourseDialog dialog = new CourseDialog(this.activity);
		dialog.show();
		final CourseDialog.ContentLayout dialogContentView = dialog.getContentView();
		// The remaining day count is placed inside the message. Confirming opens
		// OpenDownloadActivity.
		final String msg = "\u60a8\u7684\u4e0b\u8f7d\u6587\u4ef6\u6b63\u5728\u51c6\u5907\u4e2d\uff0c\u8fd8\u6709" + this.remainingDays + "";
		dialogContentView.titleView.setText("");
		dialogContentView.messageView.setText(msg);
		dialogContentView.confirmButton.setText("\u7533\u8bf7\u63d0\u524d\u5f00\u901a");
		dialogContentView.cancelButton.setText("");
		dialogContentView.cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				dialog.cancel();
			}
		});
		dialogContentView.confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				dialog.cancel();
				final Intent intent = new Intent(VideoActivity.this.activity, OpenDownloadActivity.class);
				VideoActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * Rebuilds the URL from the media type stored on the entity, signing zip URLs and encoding
	 * other URLs just as startDownload does.
	 */
	private void resumeDownload(final CwareVideo course, final String sdCardPath) {
		final String tmpUrl = DownloadUrlBuilder.build(course, course.getMediaType(), PageExtra.getSid());
		if (StringUtils.isEmpty(tmpUrl)) {
			ToastUtils.showCenteredShort(this.activity, "\u60a8\u8981\u4e0b\u8f7d\u7684\u6587\u4ef6\u6b63\u5728\u5236\u4f5c\u4e2d\uff0c\u6682\u4e0d\u63d0\u4f9b\u4e0b\u8f7d\uff01");
			Logger2.logInfo(this.tag, "\u542f\u52a8\u7ee7\u7eed\u4e0b\u8f7d\u65f6downloadUrl=" + tmpUrl);
		} else {
			if (tmpUrl.contains(".zip")) {
				course.setFileName(course.getFileName() + ".zip");
				final String uid = PageExtra.getUid();
				final String ptime = DateUtils.formatDate(new Date());
				final String pkey = SignUtils.sign(uid + ptime + "");
				String downloadUrl;
				if (tmpUrl.contains("?")) {
					downloadUrl = tmpUrl + "&pkey=" + pkey + "&uid=" + uid + "&ptime=" + ptime;
				} else {
					downloadUrl = tmpUrl + "?pkey=" + pkey + "&uid=" + uid + "&ptime=" + ptime;
				}
				course.setDownloadUrl(downloadUrl);
			} else {
				course.setFileName(course.getFileName());
				if (DownloadSettings.isUrlEncode()) {
					course.setDownloadUrl(StringUtils.encodeUrl(tmpUrl));
				} else {
					course.setDownloadUrl(tmpUrl);
				}
			}
			this.fillDownloadInfo(course);
			final String downloadpath = course.getDownloadPath();
			// Takes the parent directory of the stored path, so "/a/b/c" gives "/a/b". A path with
			// no slash gives "", because Math.max turns lastIndexOf's -1 into 0.
			final String path = downloadpath.substring(0, Math.max(0, downloadpath.lastIndexOf("/")));
			// If that directory lacks room for 300, the download restarts under the current
			// download root. The new path is saved to the record before queuing.
			if (StorageUtils.hasEnoughSpace(path, 300)) {
				this.downloadManager.addTask(course);
			} else {
				final String downloadPath = sdCardPath + File.separator + course.getCwareId() + File.separator + StringUtils.toFileName(course.getVideoId());
				CourseDataManager.updateDownloadPath(this.cwareId, course.getVideoId(), PageExtra.getUid(), downloadPath);
				course.setDownloadPath(downloadPath);
				this.downloadManager.addTask(course);
			}
		}
	}

	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final Object itemAtPosition = parent.getItemAtPosition(position);
		if (itemAtPosition != null) {
			// List positions run one ahead of videoList, so position 1 maps to element 0. String
			// items are part headers and do nothing on click.
			this.selectedIndex = position - 1;
			if (!(itemAtPosition instanceof String)) {
				final CwareVideo video = (CwareVideo) itemAtPosition;
				if (PageExtra.isBuy() || "1".equals(video.getFreeFlag())) {
					this.playOrOpenVideo();
				} else {
					this.checkPurchaseOrLogin();
				}
			}
		}
	}

	/**
	 * Offers deletion only for videos that CourseDataManager reports as expired. The event is
	 * always consumed, so a long press never also fires the click.
	 */
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final Object itemAtPosition = parent.getItemAtPosition(position);
		if (itemAtPosition != null && itemAtPosition instanceof CwareVideo) {
			final CwareVideo video = (CwareVideo) itemAtPosition;
			final DownloadTask key = new DownloadTask(video.getCwareId(), video.getVideoId());
			if (CourseDataManager.isVideoExpired(this.cwareId, video.getVideoId())) {
				final CourseDialog dialog = new CourseDialog(this.activity);
				dialog.show();
				final CourseDialog.ContentLayout dialogContentView = dialog.getContentView();
				dialogContentView.cancelButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						dialog.cancel();
					}
				});
				dialogContentView.confirmButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						dialog.cancel();
						// A queued task is first updated through the manager before its record is
						// deleted.
						if (VideoActivity.this.downloadManager.getTasks().contains(key)) {
							video.setDownloadTask(key);
							VideoActivity.this.downloadManager.updateTask(video);
						}
						// Only complete (1) or resumable (4) entries are deleted. The entity is
						// reset to the not-downloaded state, with media type -1 and sizes 0, so
						// the next tap starts a fresh download.
						if (video.getDownloadStatus() == 1 || video.getDownloadStatus() == 4) {
							CourseDataManager.deleteVideoRecord(video.getCwareId(), video.getVideoId());
							try {
								AnalysisAgent.recordDelete(PageExtra.getUid(), video.getCwareId(), video.getVideoId());
							} catch (Exception ex) {
							}
							VideoActivity.this.downloadManager.deleteTask(video);
							video.setDownloadStatus(0);
							video.setMediaType(-1);
							video.setDownloadSize(0);
							video.setSize(0);
							video.setDownloadPath("");
							VideoActivity.this.updateAdapter();
						}
					}
				});
			}
		}
		return true;
	}

	/**
	 * Downloaded items open offline. Otherwise a network is required: wifi opens directly. On
	 * mobile data the play-check preference shows a settings dialog. Without that preference,
	 * handouts open at once and videos need confirmation first.
	 */
	private void playOrOpenVideo() {
		if (this.videoList != null && !this.videoList.isEmpty()) {
			// Indexes with selectedIndex, which onItemClick derived from the list position. The
			// cast assumes that slot holds a CwareVideo.
			final CwareVideo video = (CwareVideo) this.videoList.get(this.selectedIndex);
			if (CourseDataManager.isVideoDownloaded(this.cwareId, video.getVideoId())) {
				if ("3".equals(video.getVideoType())) {
					this.openPaper(video.getDownloadPath(), video.getVideoId());
				} else {
					this.openPlayer();
				}
			} else if (NetworkUtils.isNetworkAvailable(this.activity)) {
				if (NetworkUtils.isWifi(this.activity)) {
					if ("3".equals(video.getVideoType())) {
						this.openPaper(video.getDownloadPath(), video.getVideoId());
					} else {
						this.openPlayer();
					}
				} else if (MedfyPreferences.getInstance().isPlayCheck()) {
					this.showWifiPlayDialog();
				} else if ("3".equals(video.getVideoType())) {
					this.openPaper(video.getDownloadPath(), video.getVideoId());
				} else {
					final CourseDialog dialog = new CourseDialog(this.activity);
					dialog.show();
					final CourseDialog.ContentLayout dialogContentView = dialog.getContentView();
					dialogContentView.titleView.setText("");
					dialogContentView.messageView.setText("\u60a8\u5c06\u4f7f\u7528\u6d41\u91cf\u8fdb\u884c\u542c\u8bfe\uff0c\u8fd0\u8425\u5546\u53ef\u80fd\u4f1a\u6536\u53d6\u60a8\u7684\u6d41\u91cf\u8d39\u7528\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u7ee7\u7eed");
					dialogContentView.cancelButton.setText("");
					dialogContentView.confirmButton.setText("\u7ee7\u7eed\u7528\u6d41\u91cf\u542c\u8bfe");
					dialogContentView.cancelButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(final View v) {
							dialog.cancel();
						}
					});
					dialogContentView.confirmButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(final View v) {
							dialog.cancel();
							VideoActivity.this.openPlayer();
						}
					});
				}
			} else {
				ToastUtils.showCenteredShort(this.activity, this.activity.getString(R.string.global_no_internet));
			}
		}
	}

	/**
	 * Passes the whole videoList together with the selected index, so the player can move between
	 * items. Header strings stay in the list, which keeps the index aligned.
	 */
	private void openPlayer() {
		final Intent intent = new Intent(this, PlayController.class);
		final Bundle bundle = new Bundle();
		bundle.putInt("index", this.selectedIndex);
		bundle.putString("cwID", this.chapterId);
		bundle.putString("cwareID", this.cwareId);
		bundle.putString("cwareUrl", this.cwareUrl);
		bundle.putString("cName", this.cwareName);
		bundle.putString("subjectID", PageExtra.getSubjectId());
		bundle.putSerializable("videos", this.videoList);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	private void openPaper(final String downloadPath, final String videoID) {
		final Intent intent = new Intent(this, PaperActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putString("videoID", videoID);
		bundle.putString("cwareID", this.cwareId);
		bundle.putString("cwareUrl", this.cwareUrl);
		bundle.putString("videoName", this.cwareName);
		bundle.putString("downloadPath", downloadPath);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	/**
	 * 已设置仅在wifi下下载时的提示
	 */
	private void showWifiDownloadDialog() {
		// The wifi-only download message is shown. Confirming opens download settings. No cancel
		// listener is set here.
		final CourseDialog dialog = new CourseDialog(this.activity);
		dialog.show();
		final CourseDialog.ContentLayout dialogContentView = dialog.getContentView();
		dialogContentView.titleView.setText("");
		dialogContentView.messageView.setText("系统设置了仅在wifi环境下下载，如需使用流量下载，请到“我的”-“设置”-“下载设置”中进行调整。");
		dialogContentView.cancelButton.setText("");
		dialogContentView.confirmButton.setText("");
		dialogContentView.confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				dialog.cancel();
				final Intent intent = new Intent(VideoActivity.this.activity, SettingDownloadActivity.class);
				VideoActivity.this.startActivity(intent);
				VideoActivity.this.overridePendingTransition(R.anim.activity_left_in, R.anim.major_anim);
			}
		});
	}

	/**
	 * Is the playback counterpart of showWifiDownloadDialog. Its confirm button opens the play
	 * settings screen.
	 */
	private void showWifiPlayDialog() {
		final CourseDialog dialog = new CourseDialog(this.activity);
		dialog.show();
		final CourseDialog.ContentLayout dialogContentView = dialog.getContentView();
		dialogContentView.titleView.setText("");
		dialogContentView.messageView.setText("系统设置了仅在wifi环境下听课，如需使用流量听课，请到“我的”-“设置”-“播放设置”中进行调整。");
		dialogContentView.cancelButton.setText("");
		dialogContentView.confirmButton.setText("");
		dialogContentView.confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				dialog.cancel();
				final Intent intent = new Intent(VideoActivity.this.activity, SettingPlayActivity.class);
				VideoActivity.this.startActivity(intent);
				VideoActivity.this.overridePendingTransition(R.anim.activity_left_in, R.anim.major_anim);
			}
		});
	}

	/**
	 * A linear scan that builds a DownloadTask for each video and compares it with the broadcast
	 * key. It returns the first match, or null when the video is not in the current list.
	 */
	private CwareVideo findVideoByKey(final DownloadTask key) {
		int index = -1;
		int i = 0;
		int size = this.videoList.size();
		while (i < size) {
			final Object object = this.videoList.get(i);
			if (object != null && object instanceof CwareVideo) {
				final CwareVideo course = (CwareVideo) object;
				final DownloadTask courseKey = new DownloadTask(course.getCwareId(), course.getVideoId());
				if (courseKey.equals(key)) {
					index = i;
					break;
				}
			}

			i++;
		}
		CwareVideo course = null;
		if (index != -1) {
			final Object object = this.videoList.get(index);
			if (object != null && object instanceof CwareVideo) {
				course = (CwareVideo) object;
			}
		}
		return course;
	}

	/**
	 * Receives the download manager's events for tasks queued by this screen. Size and completion
	 * events are written to the download table by cwareID and video id (_id).
	 */
	private class DownloadCallback implements DownloadListener {
		/**
		 * 返回 true 表示处理失败
		 */
		public boolean onFileDownloaded(final File file, final DownloadTask index) {
			boolean failed = false;
			// Zip packages are unpacked with the device key, and any unzip result other than 1
			// counts as failure. For other files the handout is fetched beside the video, and the
			// video is then re-encoded in place or encrypted into videofile.dat.
			if (file.getName().contains(".zip")) {
				Logger2.logInfo(VideoActivity.this.tag, "");
				final String srcFile = file.getAbsolutePath();
				final String cwareID = CourseDataManager.getCwareUrl(index.getCwareId());
				final int result = CwareUnzipper.unzip(VideoActivity.this.getApplicationContext(), srcFile, cwareID, KeyUtils.getKey(VideoActivity.this.getApplicationContext()));
				if (result != 1) {
					failed = true;
				}
			} else {
				Logger2.logInfo(VideoActivity.this.tag, "");
				final String cwareKey = CourseDataManager.getCwareUrl(index.getCwareId());
				new PaperDownloader(VideoActivity.this.getApplicationContext(), cwareKey, index, file.getParentFile().getPath());
				if (DownloadSettings.isUrlEncode()) {
					try {
						Encode.reEncodefile4self(file.getPath(), KeyUtils.getKey(VideoActivity.this.getApplicationContext()));
						// Renames the processed file to videofile.mp4 in the same directory. A
						// failure during re-encoding is reported as a failed download.
						new File(file.getParent(), file.getName()).renameTo(new File(file.getParent(), "videofile.mp4"));
					} catch (Exception e) {
						Logger2.logInfo(VideoActivity.this.tag, "");
						e.printStackTrace();
						failed = true;
					}
				} else {
					try {
						final File newVideo = new File(file.getParent(), "videofile.dat");
						final InputStream in = new FileInputStream(file);
						// Encrypts the download into videofile.dat with the device key. The plain
						// file is deleted only after encryption reports success, and a false
						// result marks the download failed.
						final boolean state = FileCipher.encryptStream(in, newVideo, KeyUtils.getKey(VideoActivity.this.getApplicationContext()));
						in.close();
						if (state) {
							FileUtils.deleteFile(file.getAbsolutePath());
							new File(file.getParent(), file.getName()).renameTo(new File(file.getParent(), "videofile.mp4"));
						} else {
							failed = true;
						}
					} catch (Exception e2) {
						Logger2.logInfo(VideoActivity.this.tag, "");
						e2.printStackTrace();
						failed = true;
					}
				}
			}
			return failed;
		}

		/**
		 * Stops running downloads when the device leaves wifi while the wifi-only setting is on.
		 */
		public boolean shouldStopDownload() {
			return !NetworkUtils.isWifi(VideoActivity.this.getApplicationContext()) && DownloadSettings.isWifiOnly();
		}

		public void onDownloadSizeChanged(final DownloadTask key, final int progress) {
			final Object[] values = {progress, key.getCwareId(), key.getVideoId()};
			DatabaseHelper.getInstance().execSQL("update download set downloadsize = ? where cwareID = ? and _id = ?", values);
		}

		public void onTotalSizeChanged(final DownloadTask key, final int size) {
			final Object[] values = {size, key.getCwareId(), key.getVideoId()};
			DatabaseHelper.getInstance().execSQL("update download set size = ? where cwareID = ? and _id = ?", values);
		}

		/**
		 * Completion copies size into downloadsize and sets isdownload to 1, the value
		 * mergeVideoParts later reads as complete.
		 */
		public void onDownloadComplete(final DownloadTask key) {
			final Object[] values = {key.getCwareId(), key.getVideoId()};
			DatabaseHelper.getInstance().execSQL("update download set downloadsize = size,isdownload = 1 where cwareID = ? and _id = ?", values);
		}
	}

	/**
	 * Nulls the field after dismissing, so the next showDownloadPopup inflates a fresh popup.
	 */
	private void dismissDownloadPopup() {
		if (this.downloadPopup != null && this.downloadPopup.isShowing()) {
			this.downloadPopup.dismiss();
			this.downloadPopup = null;
		}
	}

	/**
	 * Acts as a toggle: with no popup, one is built and dropped below the bar button; with one
	 * showing, it is dismissed.
	 */
	private void showDownloadPopup() {
		if (this.downloadPopup == null) {
			@SuppressLint("InflateParams") final LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.download_setting_dialog, null);
			((Button) contentView.findViewById(R.id.download_all_button)).setOnClickListener(this);
			((Button) contentView.findViewById(R.id.download_manage_button)).setOnClickListener(this);
			this.downloadPopup = new PopupWindow(contentView, -2, -2, false);
			contentView.setVisibility(View.VISIBLE);
			this.downloadPopup.setContentView(contentView);
			this.downloadPopup.showAsDropDown(this.rightBarText);
		} else {
			this.dismissDownloadPopup();
		}
	}

	/**
	 * Any touch that reaches the activity closes the popup.
	 */
	public boolean onTouchEvent(final MotionEvent event) {
		this.dismissDownloadPopup();
		return super.onTouchEvent(event);
	}

	@Override
	protected void releaseResources() {
		// Cancels every request tagged with this screen and clears refreshing so no stale block
		// remains.
		BaseApplication.getInstance().cancelRequests(this.tag);
		this.refreshing = false;
		this.dismissDownloadPopup();
		MobclickAgent.onEvent(this.activity, "Chapterlist_Return");
	}

	private DownloadVideoAdapter.DownloadActionListener itemActionListener = new DownloadVideoAdapter.DownloadActionListener() {
		public void onVideoClick(final CwareVideo entity) {
			VideoActivity.this.dismissDownloadPopup();
			// Reads as: not logged in, or not bought and not free. A logged-in buyer, or anyone
			// logged in tapping a free video, gets past this check.
			if (!PageExtra.isLogin() || !PageExtra.isBuy() && !"1".equals(entity.getFreeFlag())) {
				VideoActivity.this.checkPurchaseOrLogin();
				return;
			}
			VideoActivity.this.downloadSwitch = CourseDataManager.getDownloadSwitch(VideoActivity.this.subjectId, PageExtra.getUid());
			if (PageExtra.isBuy() && !PageExtra.isSpecialSubject() && VideoActivity.this.downloadSwitch != 1 && VideoActivity.this.remainingDays > 0) {
				VideoActivity.this.showPreOpenDialog();
				return;
			}
			final DownloadTask key = new DownloadTask(entity.getCwareId(), entity.getVideoId());
			final int videoType = DownloadHelper.getDownloadType(entity);
			entity.setDownloadTask(key);
			// A video already in the manager's queue is handed back to updateTask and redrawn,
			// without any network or path checks.
			if (VideoActivity.this.downloadManager.getTasks().contains(key)) {
				VideoActivity.this.downloadManager.updateTask(entity);
				VideoActivity.this.updateAdapter();
				return;
			}
			// Status 0 starts a new download. On mobile data the wifi-only setting blocks it, and
			// otherwise it waits for confirmation. No download root means nothing happens.
			if (entity.getDownloadStatus() == 0) {
				if (NetworkUtils.isNetworkAvailable(VideoActivity.this.activity)) {
					if (!NetworkUtils.isWifi(VideoActivity.this.activity)) {
						if (DownloadSettings.isWifiOnly()) {
							VideoActivity.this.showWifiDownloadDialog();
							return;
						}
						final CourseDialog dialog = new CourseDialog(VideoActivity.this.activity);
						dialog.show();
						final CourseDialog.ContentLayout dialogContentView = dialog.getContentView();
						dialogContentView.titleView.setText("");
						dialogContentView.messageView.setText("\u60a8\u5c06\u4f7f\u7528\u6d41\u91cf\u8fdb\u884c\u4e0b\u8f7d\uff0c\u8fd0\u8425\u5546\u53ef\u80fd\u4f1a\u6536\u53d6\u60a8\u7684\u6d41\u91cf\u8d39\u7528\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u7ee7\u7eed");
						dialogContentView.cancelButton.setText("");
						dialogContentView.confirmButton.setText("\u7ee7\u7eed\u7528\u6d41\u91cf\u4e0b\u8f7d");
						dialogContentView.cancelButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(final View v) {
								dialog.cancel();
							}
						});
						dialogContentView.confirmButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(final View v) {
								dialog.cancel();
								final String sdCardPath = DownloadHelper.getDownloadPath(VideoActivity.this.activity);
								if (StringUtils.isNotEmpty(sdCardPath)) {
									VideoActivity.this.startDownload(entity, sdCardPath, videoType);
									VideoActivity.this.updateAdapter();
								}
							}
						});
						return;
					}
					final String sdCardPath = DownloadHelper.getDownloadPath(VideoActivity.this.activity);
					if (StringUtils.isNotEmpty(sdCardPath)) {
						VideoActivity.this.startDownload(entity, sdCardPath, videoType);
						VideoActivity.this.updateAdapter();
					}
				} else {
					ToastUtils.showCenteredShort(VideoActivity.this.activity, VideoActivity.this.activity.getString(R.string.global_no_internet));
				}
				return;
			} else if (entity.getDownloadStatus() == 1) {
				// Isn't true when the end time is empty or unparsable. Expiry handling then does
				// nothing, and tapping a complete video has no effect.
				final boolean fill = (VideoActivity.this.isDateBefore(entity.getEndTime(), entity.getCurrentTime()));
				if (fill) {
					final DownloadTask key2 = new DownloadTask(entity.getCwareId(), entity.getVideoId());
					// For a complete but expired video, confirming deletes the old record and
					// task, resets the entity to status 0, and then goes through the same network
					// and wifi checks to download again.
					if (CourseDataManager.isVideoExpired(VideoActivity.this.cwareId, entity.getVideoId())) {
						final CourseDialog dialog = new CourseDialog(VideoActivity.this.activity);
						dialog.show();
						final CourseDialog.ContentLayout dialogContentView = dialog.getContentView();
						dialogContentView.titleView.setText("");
						dialogContentView.messageView.setText("");
						dialogContentView.cancelButton.setText("");
						dialogContentView.confirmButton.setText("");
						dialogContentView.cancelButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(final View v) {
								dialog.cancel();
							}
						});
						dialogContentView.confirmButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(final View v) {
								dialog.cancel();
								if (VideoActivity.this.downloadManager.getTasks().contains(key2)) {
									entity.setDownloadTask(key2);
									VideoActivity.this.downloadManager.updateTask(entity);
								}
								if (entity.getDownloadStatus() == 1 || entity.getDownloadStatus() == 4) {
									CourseDataManager.deleteVideoRecord(entity.getCwareId(), entity.getVideoId());
									try {
										AnalysisAgent.recordDelete(PageExtra.getUid(), entity.getCwareId(), entity.getVideoId());
									} catch (Exception ex) {
									}
									VideoActivity.this.downloadManager.deleteTask(entity);
									entity.setDownloadStatus(0);
									entity.setMediaType(-1);
									entity.setDownloadSize(0);
									entity.setSize(0);
									entity.setDownloadPath("");
									VideoActivity.this.updateAdapter();
									if (NetworkUtils.isNetworkAvailable(VideoActivity.this.activity)) {
										if (!NetworkUtils.isWifi(VideoActivity.this.activity)) {
											if (DownloadSettings.isWifiOnly()) {
												VideoActivity.this.showWifiDownloadDialog();
												return;
											}
											final CourseDialog dialog = new CourseDialog(VideoActivity.this.activity);
											dialog.show();
											final CourseDialog.ContentLayout dialogContentView = dialog.getContentView();
											dialogContentView.titleView.setText("");
											dialogContentView.messageView.setText("\u60a8\u5c06\u4f7f\u7528\u6d41\u91cf\u8fdb\u884c\u4e0b\u8f7d\uff0c\u8fd0\u8425\u5546\u53ef\u80fd\u4f1a\u6536\u53d6\u60a8\u7684\u6d41\u91cf\u8d39\u7528\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u7ee7\u7eed");
											dialogContentView.cancelButton.setText("");
											dialogContentView.confirmButton.setText("\u7ee7\u7eed\u7528\u6d41\u91cf\u4e0b\u8f7d");
											dialogContentView.cancelButton.setOnClickListener(new View.OnClickListener() {
												public void onClick(final View v) {
													dialog.cancel();
												}
											});
											dialogContentView.confirmButton.setOnClickListener(new View.OnClickListener() {
												public void onClick(final View v) {
													dialog.cancel();
													final String sdCardPath = DownloadHelper.getDownloadPath(VideoActivity.this.activity);
													if (StringUtils.isNotEmpty(sdCardPath)) {
														VideoActivity.this.startDownload(entity, sdCardPath, videoType);
														VideoActivity.this.updateAdapter();
													}
												}
											});
											return;
										}
										final String sdCardPath = DownloadHelper.getDownloadPath(VideoActivity.this.activity);
										if (StringUtils.isNotEmpty(sdCardPath)) {
											VideoActivity.this.startDownload(entity, sdCardPath, videoType);
											VideoActivity.this.updateAdapter();
										}
									} else {
										ToastUtils.showCenteredShort(VideoActivity.this.activity, VideoActivity.this.activity.getString(R.string.global_no_internet));
									}
								}
							}
						});
					}
				}
			} else if (entity.getDownloadStatus() == 4) {
				if (NetworkUtils.isNetworkAvailable(VideoActivity.this.activity)) {
					if (!NetworkUtils.isWifi(VideoActivity.this.activity)) {
						if (DownloadSettings.isWifiOnly()) {
							VideoActivity.this.showWifiDownloadDialog();
							return;
						}
						final CourseDialog dialog = new CourseDialog(VideoActivity.this.activity);
						dialog.show();
						final CourseDialog.ContentLayout dialogContentView = dialog.getContentView();
						dialogContentView.titleView.setText("");
						dialogContentView.messageView.setText("\u60a8\u5c06\u4f7f\u7528\u6d41\u91cf\u8fdb\u884c\u4e0b\u8f7d\uff0c\u8fd0\u8425\u5546\u53ef\u80fd\u4f1a\u6536\u53d6\u60a8\u7684\u6d41\u91cf\u8d39\u7528\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u7ee7\u7eed");
						dialogContentView.cancelButton.setText("");
						dialogContentView.confirmButton.setText("\u7ee7\u7eed\u7528\u6d41\u91cf\u4e0b\u8f7d");
						dialogContentView.cancelButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(final View v) {
								dialog.cancel();
							}
						});
						dialogContentView.confirmButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(final View v) {
								dialog.cancel();
								final String sdCardPath = DownloadHelper.getDownloadPath(VideoActivity.this.activity);
								if (StringUtils.isNotEmpty(sdCardPath)) {
									VideoActivity.this.resumeDownload(entity, sdCardPath);
									VideoActivity.this.updateAdapter();
								}
							}
						});
						return;
					}
					final String sdCardPath = DownloadHelper.getDownloadPath(VideoActivity.this.activity);
					if (StringUtils.isNotEmpty(sdCardPath)) {
						VideoActivity.this.resumeDownload(entity, sdCardPath);
						VideoActivity.this.updateAdapter();
					}
				} else {
					ToastUtils.showCenteredShort(VideoActivity.this.activity, VideoActivity.this.activity.getString(R.string.global_no_internet));
				}
			}
		}
	};
}
