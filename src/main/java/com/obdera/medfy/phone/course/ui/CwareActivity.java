/*
 * Hosts the class-selection screen: on creation it clears the shared PageExtra state, sets the
 * title and shows a CoursewareFragment as the screen's content.
 */
package com.obdera.medfy.phone.course.ui;

import android.os.Bundle;

import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.BaseTitleActivity;
import com.obdera.medfy.phone.course.fragment.CoursewareFragment;

/**
 * 班次选择
 *
 */
public class CwareActivity extends BaseTitleActivity {
	public static boolean cwareSelected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PageExtra.reset();
		setTitle("班次选择");
		replaceFragment(new CoursewareFragment());
	}

}
