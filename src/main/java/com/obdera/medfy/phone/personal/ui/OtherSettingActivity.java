/*
 * Hosts a SettingsFragment under a title bar with the title 设置. The left title view and the back
 * key both finish the activity.
 */
package com.obdera.medfy.phone.personal.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.obdera.medfy.phone.app.ui.BaseTitleActivity;
import com.obdera.medfy.phone.personal.mine.SettingsFragment;

public class OtherSettingActivity extends BaseTitleActivity {

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("设置");
		getLeftView().setOnClickListener(backListener);
		addFragment(new SettingsFragment());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity and returns false. Every other key goes to the
		// superclass.
		boolean returnValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			returnValue = false;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
