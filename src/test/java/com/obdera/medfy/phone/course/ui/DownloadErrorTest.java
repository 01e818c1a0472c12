/*
 * Drives two course video downloads that end in failure and checks what is left: the row's status,
 * the playlist record and the files. The first test listens on the download manager's local
 * broadcast for an error command; the second forces a failure by putting a directory where the
 * encrypted copy would be written. Both wait with StandIn.await, because the downloads run in the
 * background and finish after the triggering call returns.
 */
package com.obdera.medfy.phone.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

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
import com.obdera.medfy.phone.course.entity.CwareVideo;

@RunWith(RobolectricTestRunner.class)
public class DownloadErrorTest {

	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * A download the stand-in answers 404 for (the chapter list names a video it no longer has)
	 * stops with the manager's error: the row shows paused, the record stays unfinished, no file.
	 */
	@Test
	public void aMissingVideoLeavesAPausedUnfinishedRecord() throws Exception {
		// A one-element array, so the anonymous receiver can write the error code that the test
		// thread then reads.
		int[] error = new int[1];
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only a cmd of -1 supplies an errorType; any other broadcast keeps the previous
				// value, so a later message cannot reset a recorded error to 0.
				error[0] = intent.getIntExtra("cmd", 0) == -1 ? intent.getIntExtra("errorType", 0) : error[0];
			}
		}, new IntentFilter(DownloadManager.ACTION));
		CwareVideo video = CourseRoute.failedDownload("downing1", "1201");
		// The slot stays 0 until the first error broadcast arrives.
		StandIn.await(() -> error[0] != 0);
		assertEquals(13, error[0]);
		assertEquals(4, video.getDownloadStatus());
		// Both isDownload and downloadsize stay 0 for cware 8020, so nothing was counted as
		// received.
		assertEquals(0, PlaylistHelper.getDownloadInfo("8020", video.getVideoId()).get("isDownload"));
		assertEquals(0, PlaylistHelper.getDownloadInfo("8020", video.getVideoId()).get("downloadsize"));
		assertFalse(CourseDataManager.isVideoDownloaded("8020", video.getVideoId()));
	}

	/** A finished download whose encrypted copy can't be written fails as such, and keeps the downloaded file. */
	@Test
	public void aVideoThatCannotBeEncryptedKeepsItsFileAndStaysUnfinished() throws Exception {
		CourseRoute.buyer("downing2", "1101");
		CourseRoute.onWifi();
		String root = DownloadHelper.getDownloadPath(RuntimeEnvironment.getApplication());
		// Registers free space on the download root, 100000 blocks with 90000 free and 90000
		// available, so a space check does not stop the download.
		ShadowStatFs.registerStats(root, 100000, 90000, 90000);
		ListView videos = CourseRoute.cwareVideos(0).findViewById(R.id.videoListView);
		int first = CourseRoute.firstVideo(videos);
		CwareVideo video = (CwareVideo) videos.getAdapter().getItem(first);
		File folder = new File(root, "8000/" + video.getVideoId());
		// mkdirs turns videofile.dat into a directory, so no regular file of that name can be
		// written there.
		assertTrue(new File(folder, "videofile.dat").mkdirs()); // the encrypted copy's place is taken
		videos.getAdapter().getView(first, null, videos).findViewById(R.id.progressLayout).performClick();
		// Waiting for either status 1 or 4 lets a run that wrongly succeeds end the wait and fail
		// the next assertion instead of timing out.
		StandIn.await(() -> video.getDownloadStatus() == 1 || video.getDownloadStatus() == 4);
		assertEquals(4, video.getDownloadStatus());
		assertFalse(CourseDataManager.isVideoDownloaded("8000", video.getVideoId()));
		// 64 * 1024 = 65536 bytes, the size DownloadTest records for a finished video, so the
		// plain download completed before the encrypted write failed.
		assertEquals(64 * 1024, new File(folder, "videofile").length()); // as downloaded
	}
}
