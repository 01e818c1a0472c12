package com.obdera.medfy.phone.course.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.course.CourseRoute;
import com.obdera.medfy.phone.course.entity.CwareVideo;
import com.obdera.medfy.phone.course.player.PlayController;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	@Rule
	public StandIn standIn = new StandIn();

	/** A cware row's download icon opens its chapter list from the stand-in; a tapped video plays with its cware. */
	@Test
	public void listsTheCwareChaptersAndPlaysATappedVideo() throws Exception {
		CourseRoute.buyer("video1", "1101");
		CourseRoute.onWifi();
		FragmentActivity tab = CourseRoute.courseTab();
		ExpandableListView list = CourseRoute.myCourses(tab).getView().findViewById(R.id.subjectListView);
		StandIn.await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getChildrenCount(0) > 1);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		adapter.getChildView(0, 1, false, null, list).findViewById(R.id.downButton).performClick();
		VideoActivity screen = CourseRoute.start(CourseRoute.next(VideoActivity.class));

		ListView videos = screen.findViewById(R.id.videoListView);
		StandIn.await(() -> videos.getAdapter() != null && videos.getAdapter().getCount() > videos.getHeaderViewsCount() + videos.getFooterViewsCount());
		int first = -1;
		for (int i = videos.getAdapter().getCount() - 1; i >= 0; i--) {
			first = videos.getAdapter().getItem(i) instanceof CwareVideo ? i : first;
		}
		assertEquals("90007", ((CwareVideo) videos.getAdapter().getItem(first)).getVideoId());
		videos.performItemClick(null, first, 0);
		Intent play = CourseRoute.next(PlayController.class);
		assertEquals("701", play.getStringExtra("cwID"));
		assertEquals("8001", play.getStringExtra("cwareID"));
	}
}
