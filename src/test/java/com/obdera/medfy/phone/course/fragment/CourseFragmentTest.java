package com.obdera.medfy.phone.course.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.course.CourseRoute;
import com.obdera.medfy.phone.course.entity.CourseWare;
import com.obdera.medfy.phone.course.entity.CwareVideo;
import com.obdera.medfy.phone.course.entity.SubjectGroup;
import com.obdera.medfy.phone.course.player.PlayController;
import com.obdera.medfy.phone.personal.PersonalRoute;

@RunWith(RobolectricTestRunner.class)
public class CourseFragmentTest {

	@Rule
	public StandIn standIn = new StandIn();

	/** 我的课程 lists the bought subject with its cwares and their progress; a tap fetches the chapters and plays the first video. */
	@Test
	public void myCoursesListsTheBoughtSubjectAndATapPlaysItsFirstVideo() throws Exception {
		String uid = CourseRoute.buyer("course1", "1101");
		PersonalRoute.store("put", new Class<?>[] { String.class, String.class, Map.class }, "history", uid + "|8000|90001",
				Map.of("uid", uid, "cwareid", "8000", "videoid", "90001", "cwid", "700", "eduSubjectID", "1101"));
		CourseRoute.onWifi();
		FragmentActivity tab = CourseRoute.courseTab();
		ExpandableListView list = CourseRoute.myCourses(tab).getView().findViewById(R.id.subjectListView);
		// The list fills in asynchronously. Once a child appears, settle lets the remaining
		// requests, the progress among them, finish before the checks.
		StandIn.await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getChildrenCount(0) > 0);
		StandIn.settle();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(1, adapter.getGroupCount());
		assertEquals("内科学", ((SubjectGroup) adapter.getGroup(0)).getSubjectName());
		assertEquals(2, adapter.getChildrenCount(0));
		assertEquals("8000", ((CourseWare) adapter.getChild(0, 0)).getCwareId());
		assertEquals("467", ((CourseWare) adapter.getChild(0, 0)).getBoardId()); // as stored
		// One video of six is 0.1666…, so an exact match with 0.17 means the progress is rounded
		// to two decimals.
		assertEquals(0.17, ((CourseWare) adapter.getChild(0, 0)).getProgress(), 0); // one video of six heard
		assertTrue(list.isGroupExpanded(0));

		// The flat position of group 0, child 0 is the first cware's row under the expanded
		// subject header.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		Intent play = CourseRoute.next(PlayController.class);
		// The player starts at index 1, the position of 90001 in the video list, so it opens on
		// the history row's video rather than the first one.
		assertEquals(1, play.getIntExtra("index", 0));
		assertEquals("8000", play.getStringExtra("cwareID"));
		List<?> videos = (List<?>) play.getSerializableExtra("videos");
		assertEquals("90001", ((CwareVideo) videos.get(1)).getVideoId());
	}

	/** A login elsewhere ended the session: 课堂 → 我的课程's subject request is answered -9, and the tab shows the logged-out state. */
	@Test
	public void aLostSessionShowsTheLoggedOutState() throws Exception {
		// No subject is bought; only the account is needed.
		CourseRoute.buyer("course2", null);
		PersonalRoute.store("login", new Class<?>[] {String.class, String.class, String.class}, "course2", "secret1", "device-a");
		FragmentActivity tab = CourseRoute.courseTab();
		View page = CourseRoute.myCourses(tab).getView();
		// Lets the -9 answer reach the page before the logged-out state is checked.
		StandIn.settle();
		assertFalse(PageExtra.isLogin());
		assertTrue(tab.findViewById(R.id.tv_login).isShown());
		assertTrue(page.findViewById(R.id.shoppingButton).isShown());
	}
}
