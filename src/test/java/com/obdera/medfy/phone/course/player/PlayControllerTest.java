package com.obdera.medfy.phone.course.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obdera.classroom.cdelplayer.paper.PaperForClass;
import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.service.SyncService;
import com.obdera.medfy.phone.course.CourseRoute;

@RunWith(RobolectricTestRunner.class)
public class PlayControllerTest {

	@Rule
	public StandIn standIn = new StandIn();

	/** The player opens the video 我的课程 hands it, lists the cware's videos, loads its handout and syncs on exit. */
	@Test
	public void playsTheGivenVideoWithItsListAndHandoutAndSyncsOnExit() throws Exception {
		CourseRoute.buyer("player1", "1101");
		CourseRoute.onWifi();
		FragmentActivity tab = CourseRoute.courseTab();
		ExpandableListView list = CourseRoute.myCourses(tab).getView().findViewById(R.id.subjectListView);
		StandIn.await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getChildrenCount(0) > 1);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		PlayController player = CourseRoute.start(CourseRoute.next(PlayController.class));

		assertEquals("慢性阻塞性肺疾病", ((TextView) player.findViewById(R.id.titleTextView)).getText().toString());
		assertEquals(8, ((ListView) player.findViewById(R.id.videoListView)).getAdapter().getCount());
		PaperForClass paper = (PaperForClass) ((ViewGroup) player.findViewById(R.id.paperView)).getChildAt(0);
		StandIn.await(() -> {
			paper.showPaper();
			return paper.hasTimeList();
		});

		player.findViewById(R.id.backButton).performClick();
		Intent sync;
		do {
			sync = shadowOf(player).getNextStartedService();
		} while (!SyncService.class.getName().equals(sync.getComponent().getClassName())
				|| !"COURSE_STUDY_BEHAVIOR".equals(sync.getStringExtra("cmd")));
		assertTrue(sync.getBooleanExtra("isNew", false));
		assertTrue(player.isFinishing());
	}
}
