/*
 * Follows one video from download to deletion across three screens. The chapter list's progress
 * button starts the download; 我的下载 then lists the finished video under its subject, and its end
 * list opens PlayController with a videos list and an index. Edit mode on the end list deletes the
 * video, which must remove its folder and its playlist record. The Wi-Fi and free-space stubs come
 * first so the download is allowed to start.
 */
package com.obdera.medfy.phone.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.obdera.classroom.cwarepackage.download.DownloadHelper;
import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.course.CourseRoute;
import com.obdera.medfy.phone.course.db.CourseDataManager;
import com.obdera.medfy.phone.course.db.PlaylistHelper;
import com.obdera.medfy.phone.course.entity.CwareVideo;
import com.obdera.medfy.phone.course.entity.SubjectGroup;
import com.obdera.medfy.phone.course.player.PlayController;
import com.obdera.medfy.phone.personal.PersonalRoute;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Rule
	public StandIn standIn = new StandIn();

	/** A video downloaded from its chapter list shows in 我的下载, plays from there and is deleted there. */
	@Test
	public void downloadsAVideoThatMyDownloadsListsPlaysAndDeletes() throws Exception {
		CourseRoute.buyer("down1", "1101");
		CourseRoute.onWifi();
		// Reports 100000 blocks with 90000 free and 90000 available on the download root.
		ShadowStatFs.registerStats(DownloadHelper.getDownloadPath(RuntimeEnvironment.getApplication()), 100000, 90000, 90000);
		ListView videos = CourseRoute.cwareVideos(0).findViewById(R.id.videoListView);
		int first = CourseRoute.firstVideo(videos);
		String id = ((CwareVideo) videos.getAdapter().getItem(first)).getVideoId();
		videos.getAdapter().getView(first, null, videos).findViewById(R.id.progressLayout).performClick();
		StandIn.await(() -> CourseDataManager.isVideoDownloaded("8000", id));
		// The recorded size is 64 * 1024 = 65536 bytes.
		assertEquals(64 * 1024, PlaylistHelper.getDownloadInfo("8000", id).get("size"));
		File folder = new File(PlaylistHelper.getDownloadPath("8000", id));
		// The encrypted copy videofile.dat must exist once the video counts as downloaded.
		assertTrue(new File(folder, "videofile.dat").isFile());

		PersonalRoute.tap(PersonalRoute.meTab().findViewById(R.id.ll_xz));
		DownloadManageActivity manage = PersonalRoute.start(CourseRoute.next(DownloadManageActivity.class));
		// 正在下载（0）: nothing remains in progress once the video has finished.
		assertEquals("正在下载（0）", ((TextView) manage.findViewById(R.id.downloading)).getText().toString());
		ExpandableListView subjects = manage.findViewById(R.id.subjectListView);
		ExpandableListAdapter adapter = subjects.getExpandableListAdapter();
		assertEquals("内科学", ((SubjectGroup) adapter.getGroup(0)).getSubjectName());
		// Only the one downloaded video sits under the first subject.
		assertEquals(1, adapter.getChildrenCount(0));
		adapter.getChildView(0, 0, false, null, subjects).findViewById(R.id.downButton).performClick();
		DownloadEndActivity end = PersonalRoute.start(CourseRoute.next(DownloadEndActivity.class));
		ListView done = end.findViewById(R.id.download_end_list);
		// Count 2, with the downloaded video at position 1, which is the row tapped next.
		assertEquals(2, done.getAdapter().getCount());
		done.performItemClick(null, 1, 0);
		Intent play = CourseRoute.next(PlayController.class);
		List<?> list = (List<?>) play.getSerializableExtra("videos");
		// The entry at the passed index of the videos list is the downloaded video.
		assertEquals(id, ((CwareVideo) list.get(play.getIntExtra("index", 0))).getVideoId());

		// After bar_right the same item click is followed by delete_button, so here it marks the
		// row for deletion rather than playing it.
		end.findViewById(R.id.bar_right).performClick();
		done.performItemClick(null, 1, 0);
		end.findViewById(R.id.delete_button).performClick();
		// The adapter becomes null once the last downloaded video is gone.
		StandIn.await(() -> done.getAdapter() == null);
		assertFalse(folder.exists());
		// Null means the playlist keeps no record for the deleted video.
		assertNull(PlaylistHelper.getDownloadInfo("8000", id));
	}
}
