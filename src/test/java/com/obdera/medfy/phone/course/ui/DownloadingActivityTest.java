/*
 * Checks the downloading list in 我的下载 against one paused download left by failedDownload, then
 * resumes it by a tap. Before the tap it checks the count in the 正在下载 label, the group's cware id,
 * and the child's video id, status and rendered name. After the tap it waits for the download to
 * finish and for the list to empty, then checks that the encrypted file exists.
 */
package com.obdera.medfy.phone.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

	/** 我的下载's 正在下载（1） lists the paused download; a tap resumes it from the stand-in until it is done. */
	@Test
	public void listsAPausedDownloadAndResumesIt() throws Exception {
		String id = CourseRoute.failedDownload("downing2", "1102").getVideoId();
		PersonalRoute.tap(PersonalRoute.meTab().findViewById(R.id.ll_xz));
		DownloadManageActivity manage = PersonalRoute.start(CourseRoute.next(DownloadManageActivity.class));
		TextView downloading = manage.findViewById(R.id.downloading);
		// The full-width parentheses are part of the label text, and the count is 1.
		assertEquals("正在下载（1）", downloading.getText().toString());
		downloading.performClick();
		DownloadingActivity screen = PersonalRoute.start(CourseRoute.next(DownloadingActivity.class));
		ExpandableListView list = screen.findViewById(R.id.downloadingListView);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals("8010", ((CwareDownloadItem) list.getExpandableListAdapter().getGroup(0)).getCwareId());
		CwareVideo row = (CwareVideo) list.getExpandableListAdapter().getChild(0, 0);
		assertEquals(id, row.getVideoId());
		// Status 4, the same status DownloadErrorTest asserts for a download that stopped.
		assertEquals(4, row.getDownloadStatus());
		// The rendered child row shows the entity's name; the next assertion rules out both being
		// empty.
		assertEquals(row.getVideoName(), ((TextView) list.getExpandableListAdapter().getChildView(0, 0, false, null, list)
				.findViewById(R.id.videoName)).getText().toString());
		assertTrue(row.getVideoName().length() > 0);

		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		StandIn.await(() -> CourseDataManager.isVideoDownloaded("8010", id));
		// A finished item leaves the list, so the group count drops to zero after completion.
		StandIn.await(() -> list.getExpandableListAdapter().getGroupCount() == 0);
		assertTrue(new File(PlaylistHelper.getDownloadPath("8010", id), "videofile.dat").isFile());
	}
}
