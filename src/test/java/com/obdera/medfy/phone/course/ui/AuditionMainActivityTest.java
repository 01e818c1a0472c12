package com.obdera.medfy.phone.course.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
