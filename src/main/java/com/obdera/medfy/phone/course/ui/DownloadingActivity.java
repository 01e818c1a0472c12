/*
 * Lists the current user's unfinished downloads on this device, grouped by courseware. It marks
 * those already queued in the DownloadManager and keeps the list current from the manager's local
 * broadcasts. initData loads the groups list, and the adapter built in initViews shows that same
 * list. The broadcast receiver and the click handlers change the list in place, each removing
 * groups left empty, and then refresh the adapter. The receiver registered in initEvents is
 * removed in releaseResources.
 */
package com.obdera.medfy.phone.course.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obdera.classroom.cwarepackage.download.DownloadSettings;
import com.obdera.classroom.cwarepackage.download.DownloadUrlBuilder;
import com.obdera.download.down.DownloadManager;
import com.obdera.download.down.DownloadTask;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.SplashActivity;
import com.obdera.medfy.phone.course.adapter.DownloadingExpandableAdapter;
import com.obdera.medfy.phone.course.db.CourseDataManager;
import com.obdera.medfy.phone.course.db.PlaylistHelper;
import com.obdera.medfy.phone.course.entity.CwareDownloadItem;
import com.obdera.medfy.phone.course.entity.CwareVideo;
import com.obdera.medfy.phone.course.task.PlayerDownloadInterface;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 正在下载: the user's unfinished downloads by courseware. A tap pauses a running download or
 * resumes a paused one; in edit mode the chosen ones are deleted.
 */
public class DownloadingActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {

	private TextView leftButton;
	private TextView rightButton;
	private TextView deleteButton;
	private ExpandableListView listView;
	private DownloadingExpandableAdapter adapter;
	private ArrayList<CwareDownloadItem> groups;
	private DownloadManager downloadManager;
	/**
	 * Edit mode turns row taps into selection toggles and shows the delete button.
	 */
	private boolean editMode;

	@Override
	protected void initContentView() {
		setContentView(R.layout.downloading_layout);
	}

	@Override
	protected void initData() {
		downloadManager = DownloadManager.getInstance();
		// With no existing manager, one is created here, given 4 when DownloadSettings reports
		// multi-thread and 2 otherwise.
		if (downloadManager == null) {
			downloadManager = new DownloadManager(this, DownloadSettings.isMultiThread() ? 4 : 2,
					SplashActivity.class, new PlayerDownloadInterface(this));
		}
		groups = CourseDataManager.getDownloadedItems(PageExtra.getUid(), DeviceUtils2.getDeviceId(this));
		for (CwareDownloadItem item : groups) {
			for (CwareVideo video : item.getVideos()) {
				// A video whose task the manager already holds is marked status 2. The match uses
				// a fresh DownloadTask built from the courseware and video ids, so it works
				// through DownloadTask equality.
				if (downloadManager.getTasks().contains(new DownloadTask(video.getCwareId(), video.getVideoId()))) {
					video.setDownloadStatus(2);
				}
			}
		}
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.bar_title)).setText(R.string.course_downloading_title);
		leftButton = (TextView) findViewById(R.id.bar_left);
		rightButton = (TextView) findViewById(R.id.bar_right);
		rightButton.setText(R.string.course_edit);
		deleteButton = (TextView) findViewById(R.id.downloading_delete);
		listView = (ExpandableListView) findViewById(R.id.downloadingListView);
		// false starts the adapter outside edit mode, matching editMode's default.
		adapter = new DownloadingExpandableAdapter(this, groups, downloadManager, false);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		listView.setOnChildClickListener(this);
	}

	@Override
	protected void initEvents() {
		for (int i = 0; i < groups.size(); i++) {
			// Every group starts expanded, so all videos are visible without a tap.
			listView.expandGroup(i);
		}
		// The receiver is registered on the local broadcast manager for DownloadManager.ACTION.
		// releaseResources unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,
				new IntentFilter(DownloadManager.ACTION));
	}

	/** Progress (cmd 5) and the end of a download (cmd 8) as the manager reports them. */
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DownloadTask key = (DownloadTask) intent.getSerializableExtra("downloadIndex");
			int cmd = intent.getIntExtra("cmd", 0);
			for (Iterator<CwareDownloadItem> groupIt = groups.iterator(); groupIt.hasNext(); ) {
				CwareDownloadItem item = groupIt.next();
				for (Iterator<CwareVideo> it = item.getVideos().iterator(); it.hasNext(); ) {
					CwareVideo video = it.next();
					// A broadcast without a task key matches no video, but the adapter is still
					// refreshed below.
					if (key == null || !key.equals(new DownloadTask(video.getCwareId(), video.getVideoId()))) {
						continue;
					}
					// Besides cmd 5 and 8, cmd -1 marks the video status 4, and any other cmd
					// changes nothing. Removal goes through the iterator so the loop over the same
					// list stays valid. Sizes and percent fall back to 0 when an extra is missing.
					if (cmd == 8) {
						it.remove();
					} else if (cmd == 5) {
						video.setDownloadSize(intent.getIntExtra("downloadSize", 0));
						video.setSize(intent.getIntExtra("size", 0));
						video.setPercent(intent.getIntExtra("percent", 0));
					} else if (cmd == -1) {
						video.setDownloadStatus(4);
					}
				}
				// A courseware whose last video has left is dropped, so no empty group header
				// remains. This check runs for every group on every broadcast.
				if (item.getVideos().isEmpty()) {
					groupIt.remove();
				}
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Group and child positions index groups directly. groups must therefore match what the
		// adapter shows, which every change keeps true by calling notifyDataSetChanged.
		CwareVideo video = groups.get(groupPosition).getVideos().get(childPosition);
		if (editMode) {
			video.setSelected(!video.isSelected());
		} else if (downloadManager.getTasks().contains(new DownloadTask(video.getCwareId(), video.getVideoId()))) {
			downloadManager.updateTask(video);
		} else {
			resume(video);
		}
		adapter.notifyDataSetChanged();
		return true;
	}

	/** Queues a paused video again, with the URL of its chapter list entry. */
	private void resume(CwareVideo video) {
		// The URL stays empty unless the courseware's playlist has a CwareVideo with the same
		// video id. Other playlist items are skipped.
		String url = "";
		for (Object item : PlaylistHelper.loadVideos(video.getCwareId(), "", PageExtra.getUid(),
				PageExtra.getSubjectId())) {
			if (item instanceof CwareVideo && video.getVideoId().equals(((CwareVideo) item).getVideoId())) {
				CwareVideo full = (CwareVideo) item;
				// The URL is built from the full playlist entry, the row's own media type and the
				// device token. The row also takes the entry's video name as its file name.
				url = DownloadUrlBuilder.build(full, video.getMediaType(), PageExtra.getDeviceToken());
				video.setFileName(full.getVideoName());
				break;
			}
		}
		// No match, or an empty URL from the builder, ends with a toast that the file is still
		// being made, and nothing is queued.
		if (StringUtils.isEmpty(url)) {
			ToastUtils.showCenteredShort(this, "您要下载的文件正在制作中，暂不提供下载！");
			return;
		}
		video.setDownloadUrl(url);
		downloadManager.addTask(video);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bar_left) {
			finish();
		} else if (id == R.id.bar_right) {
			// Leaving edit mode keeps each video's selected flag, so the same rows are still
			// chosen when edit mode returns.
			editMode = !editMode;
			rightButton.setText(editMode ? R.string.course_done : R.string.course_edit);
			deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
			adapter.setEditMode(editMode);
			adapter.notifyDataSetChanged();
		} else if (id == R.id.downloading_delete) {
			// Only selected videos are removed. Each is dropped from the manager, its record is
			// deleted, and it leaves the list through the iterator. Groups left empty go too.
			for (Iterator<CwareDownloadItem> groupIt = groups.iterator(); groupIt.hasNext(); ) {
				CwareDownloadItem item = groupIt.next();
				for (Iterator<CwareVideo> it = item.getVideos().iterator(); it.hasNext(); ) {
					CwareVideo video = it.next();
					if (video.isSelected()) {
						downloadManager.deleteTask(video);
						CourseDataManager.deleteVideoRecord(video.getCwareId(), video.getVideoId());
						it.remove();
					}
				}
				if (item.getVideos().isEmpty()) {
					groupIt.remove();
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void releaseResources() {
		// This pairs with the registration in initEvents, so no broadcast reaches this activity's
		// list after it is released.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
		super.releaseResources();
	}
}
