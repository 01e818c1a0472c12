package com.obdera.medfy.phone.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.obdera.classroom.cwarepackage.download.DownloadHelper;
import com.obdera.download.down.DownloadManager;
import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.course.CourseRoute;
import com.obdera.medfy.phone.course.db.CourseDataManager;
import com.obdera.medfy.phone.course.db.PlaylistHelper;
import com.obdera.medfy.phone.course.entity.CwareDownloadItem;
import com.obdera.medfy.phone.course.entity.CwareVideo;
import com.obdera.medfy.phone.personal.PersonalRoute;

@RunWith(RobolectricTestRunner.class)
public class DownloadingActivityTest {

	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * A download the stand-in answers 404 for (the chapter list names a video it no longer has)
	 * stops with the manager's error: the row shows paused, the record stays unfinished, no file.
	 */
	@Test
	public void aMissingVideoLeavesAPausedUnfinishedRecord() throws Exception {
		int[] error = new int[1];
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				error[0] = intent.getIntExtra("cmd", 0) == -1 ? intent.getIntExtra("errorType", 0) : error[0];
			}
		}, new IntentFilter(DownloadManager.ACTION));
		CwareVideo video = failedDownload("downing1", 0);
		assertEquals(13, error[0]);
		assertEquals(4, video.getDownloadStatus());
		assertEquals(0, PlaylistHelper.getDownloadInfo("8000", video.getVideoId()).get("isDownload"));
		assertEquals(0, PlaylistHelper.getDownloadInfo("8000", video.getVideoId()).get("downloadsize"));
		assertFalse(CourseDataManager.isVideoDownloaded("8000", video.getVideoId()));
	}

	/** 我的下载's 正在下载（1） lists the paused download; a tap resumes it from the stand-in until it is done. */
	@Test
	public void listsAPausedDownloadAndResumesIt() throws Exception {
		String id = failedDownload("downing2", 1).getVideoId();
		PersonalRoute.tap(PersonalRoute.meTab().findViewById(R.id.ll_xz));
		DownloadManageActivity manage = CourseRoute.start(CourseRoute.next(DownloadManageActivity.class));
		TextView downloading = manage.findViewById(R.id.downloading);
		assertEquals("正在下载（1）", downloading.getText().toString());
		downloading.performClick();
		DownloadingActivity screen = CourseRoute.start(CourseRoute.next(DownloadingActivity.class));
		ExpandableListView list = screen.findViewById(R.id.downloadingListView);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals("8001", ((CwareDownloadItem) list.getExpandableListAdapter().getGroup(0)).getCwareId());
		CwareVideo row = (CwareVideo) list.getExpandableListAdapter().getChild(0, 0);
		assertEquals(id, row.getVideoId());
		assertEquals(4, row.getDownloadStatus());

		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		StandIn.await(() -> CourseDataManager.isVideoDownloaded("8001", id));
		StandIn.await(() -> list.getExpandableListAdapter().getGroupCount() == 0);
		assertTrue(new File(PlaylistHelper.getDownloadPath("8001", id), "videofile.dat").isFile());
	}

	/**
	 * Starts the first video's download from the chapter list of the first subject's child-th cware
	 * after the server dropped its file (the app's database outlives a test: each test its own cware).
	 */
	private static CwareVideo failedDownload(String user, int child) throws Exception {
		CourseRoute.buyer(user, "1101");
		CourseRoute.onWifi();
		ShadowStatFs.registerStats(DownloadHelper.getDownloadPath(RuntimeEnvironment.getApplication()), 100000, 90000, 90000);
		ListView videos = CourseRoute.cwareVideos(child).findViewById(R.id.videoListView);
		int first = CourseRoute.firstVideo(videos);
		CwareVideo video = (CwareVideo) videos.getAdapter().getItem(first);
		String gone = "/" + video.getVideoId();
		video.setVideoUrl(video.getVideoUrl().replace(gone, "/99999"));
		video.setAlternateVideoUrl(video.getAlternateVideoUrl().replace(gone, "/99999"));
		View row = videos.getAdapter().getView(first, null, videos);
		row.findViewById(R.id.progressLayout).performClick();
		StandIn.await(() -> DownloadManager.getInstance().getTasks().isEmpty() && video.getDownloadStatus() == 4);
		return video;
	}
}
