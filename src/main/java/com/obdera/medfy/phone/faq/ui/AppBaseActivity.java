/*
 * Base activity that leaves every BaseActivity hook empty and adds one gesture: a rightward swipe
 * anywhere on screen closes the page with a slide-out animation.
 */
package com.obdera.medfy.phone.faq.ui;

import android.view.MotionEvent;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.medfy.phone.R;

public class AppBaseActivity extends BaseActivity {

	float touchDownX = 0;
	float touchUpX = 0;
	float touchDownY = 0;
	float touchUpY = 0;

	@Override
	protected void initContentView() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void releaseResources() {

	}

	/**
	 * Runs in dispatch, before child views get the touch. On ACTION_UP, a move of more than 150 px
	 * right with under 100 px vertical drift either way finishes the page; for example, down at
	 * (100,300) and up at (300,260) qualifies. Returning true consumes that up event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
			touchDownY = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			touchUpX = event.getX();
			touchUpY = event.getY();
			// 向右（略向上）
			if (touchUpX - touchDownX > 150
					&& touchDownY - touchUpY < 100
					&& touchDownY - touchUpY >= 0) {
				finish();
				overridePendingTransition(R.anim.notchange, R.anim.push_right_out);
				return true;
			// 向右（略向下）
			} else if (touchUpX - touchDownX > 150
					&& touchUpY - touchDownY < 100
					&& touchUpY - touchDownY > 0) {
				finish();
				overridePendingTransition(R.anim.notchange, R.anim.push_right_out);
				return true;
			}

		}
		return super.dispatchTouchEvent(event);
	}

}
