/*
 * A click handler that finishes the activity given through setActivity when the clicked view is
 * backButton; other views do nothing, and so does a click with no activity set.
 */
package com.obdera.medfy.phone.health.handler;

import android.app.Activity;
import android.view.View;

import com.obdera.medfy.phone.R;

/**
 * Back Button Listener
 */
public class BackButtonListener implements View.OnClickListener {

	private Activity activity = null;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			if (activity != null) {
				activity.finish();
			}
			break;

		default:
			break;
		}
	}

}
