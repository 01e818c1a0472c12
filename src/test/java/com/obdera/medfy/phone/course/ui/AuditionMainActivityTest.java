package com.obdera.medfy.phone.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.course.CourseRoute;
import com.obdera.medfy.phone.course.entity.CourseWare;
import com.obdera.medfy.phone.course.entity.SubjectGroup;

@RunWith(RobolectricTestRunner.class)
public class AuditionMainActivityTest {

	@Rule
	public StandIn standIn = new StandIn();

	/** 试听课程 shows the first major's subjects as a free list, with the trial cwares of the first subject. */
	@Test
	public void showsTheFirstMajorsFreeSubjectsAndCwares() throws Exception {
		CourseRoute.buyer("trial1", null);
		ExpandableListAdapter adapter = CourseRoute.trialList().getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertEquals("内科学", ((SubjectGroup) adapter.getGroup(0)).getSubjectName());
		assertEquals("8000", ((CourseWare) adapter.getChild(0, 0)).getCwareId());
	}

	/** A free list the server refuses shows the server's message. */
	@Test
	public void aRefusedFreeListShowsTheServersMessage() throws Exception {
		CourseRoute.buyer("trial2", null);
		ExpandableListView list = CourseRoute.trialList();
		standIn.start(); // the stand-in forgets the session's token: the list is refused
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 0);
		StandIn.await(() -> ShadowToast.showedToast("没有试听课程")); // the screen's word, after the reply
		assertTrue(ShadowToast.showedToast("token invalid"));
	}
}
