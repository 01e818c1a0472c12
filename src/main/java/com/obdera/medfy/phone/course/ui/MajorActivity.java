/*
 * Hosts the tutoring-selection screen: sets the title, shows a MajorListFragment and hides the
 * title bar's right view.
 */
package com.obdera.medfy.phone.course.ui;

import android.os.Bundle;
import android.view.View;

import com.obdera.medfy.phone.app.ui.BaseTitleActivity;
import com.obdera.medfy.phone.course.fragment.MajorListFragment;

/**
 * 
 * 专业选择
 * 
 */
public class MajorActivity extends BaseTitleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("辅导选择");
		replaceFragment(new MajorListFragment());
		getRightView().setVisibility(View.GONE);
	}

}
