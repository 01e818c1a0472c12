/*
 * Resumes two downloads left paused by CourseRoute.failedDownload, each with its stored state
 * altered first, and waits until the data layer reports the video downloaded. One writes the file
 * at full size beforehand and resumes from the downloading screen under 我的下载; the other blanks the
 * stored path and resumes from the chapter list's progress button.
 */
package com.obdera.medfy.phone.course.ui;

import android.widget.ExpandableListView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.course.CourseRoute;
import com.obdera.medfy.phone.course.db.CourseDataManager;
import com.obdera.medfy.phone.course.db.PlaylistHelper;
import com.obdera.medfy.phone.course.entity.CwareVideo;
import com.obdera.medfy.phone.personal.PersonalRoute;

@RunWith(RobolectricTestRunner.class)
public class DownloadResumeTest {

	@Rule
	public StandIn standIn = new StandIn();

	/** A paused download whose file is already whole (the stand-in answers its range with 416) is fetched again and finishes. */
	@Test
	public void resumesAPausedDownloadWhoseFileIsAlreadyWhole() throws Exception {
		CwareVideo video = CourseRoute.failedDownload("downing3", "1102");
		String id = video.getVideoId();
		// Writes 64 * 1024 zero bytes under the video's name in its download path, so the file is
		// already whole when the download resumes.
		Files.write(new File(PlaylistHelper.getDownloadPath("8010", id), video.getVideoName()).toPath(), new byte[64 * 1024]);
		PersonalRoute.tap(PersonalRoute.meTab().findViewById(R.id.ll_xz));
		// next reads the Intent the previous click started, so the screens must be opened in this
		// order, each from the one before.
		PersonalRoute.start(CourseRoute.next(DownloadManageActivity.class)).findViewById(R.id.downloading).performClick();
		DownloadingActivity screen = PersonalRoute.start(CourseRoute.next(DownloadingActivity.class));
		ExpandableListView list = screen.findViewById(R.id.downloadingListView);
		// performItemClick takes a flat position, so the first child of the first group is
		// converted from its packed position first.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		StandIn.await(() -> CourseDataManager.isVideoDownloaded("8010", id));
	}

	/** A paused download whose stored path is empty resumes from the chapter list into the download folder. */
	@Test
	public void resumesAPausedDownloadWhoseStoredPathIsEmpty() throws Exception {
		String id = CourseRoute.failedDownload("downing4", "1202").getVideoId();
		// Stores an empty path for cware 8030 and the current uid.
		CourseDataManager.updateDownloadPath("8030", id, PageExtra.getUid(), "");
		ListView videos = CourseRoute.cwareVideos(0).findViewById(R.id.videoListView);
		int first = CourseRoute.firstVideo(videos);
		// The click goes to progressLayout in a freshly built row view, not to the list item,
		// which would play instead.
		videos.getAdapter().getView(first, null, videos).findViewById(R.id.progressLayout).performClick();
		StandIn.await(() -> CourseDataManager.isVideoDownloaded("8030", id));
	}
}
