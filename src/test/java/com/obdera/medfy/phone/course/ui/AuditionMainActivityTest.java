package com.obdera.medfy.phone.course.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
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
		AuditionMainActivity screen = CourseRoute.start(new Intent(RuntimeEnvironment.getApplication(), AuditionMainActivity.class));
		ExpandableListView[] list = new ExpandableListView[1];
		StandIn.await(() -> {
			Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.container);
			list[0] = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.subjectListView);
			return list[0] != null && list[0].getExpandableListAdapter() != null
					&& list[0].getExpandableListAdapter().getChildrenCount(0) > 0;
		});
		ExpandableListAdapter adapter = list[0].getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertEquals("内科学", ((SubjectGroup) adapter.getGroup(0)).getSubjectName());
		assertEquals("8000", ((CourseWare) adapter.getChild(0, 0)).getCwareId());
	}
}
