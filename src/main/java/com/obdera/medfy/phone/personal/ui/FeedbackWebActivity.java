/*
 * Shows a titled screen that hosts FeedbackFragment. Both the title bar's left view and the
 * hardware back key close the activity. onKeyDown handles back itself and returns false without
 * calling super, and passes every other key to super.
 */
package com.obdera.medfy.phone.personal.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.obdera.medfy.phone.app.ui.BaseTitleActivity;
import com.obdera.medfy.phone.personal.mine.FeedbackFragment;

public class FeedbackWebActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("意见反馈");
		getLeftView().setOnClickListener(backClickListener);
		addFragment(new FeedbackFragment());
	}

	
	/**
	 * Instance field initializers run at construction, so this listener is already non-null when
	 * onCreate attaches it.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
