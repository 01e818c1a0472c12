/*
 * Base screen that puts base_layout with its title bar around a fragment container. onCreate
 * registers the activity with the application's callback, and onDestroy unregisters it. The left
 * title view finishes the activity when tapped, and subclasses place content through addFragment
 * or replaceFragment and set text through setTitle. The init hooks are empty overrides, so
 * subclasses only implement the ones they need.
 */
package com.obdera.medfy.phone.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseFragmentActivity;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;

/**
 * 这个界面是base
 */
public class BaseTitleActivity extends BaseFragmentActivity {
	public TextView leftView;
	private TextView rightView;
	private TextView titleView;
	private View navigationBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((BaseApplication) getApplication()).getAppCallback().register(this);
		setContentView(R.layout.base_layout);
		// Must run after setContentView, since the bar views exist only once base_layout is
		// inflated.
		initTitleBar();
	}

	private void initTitleBar() {
		titleView = (TextView) findViewById(R.id.bar_title);
		rightView = (TextView) findViewById(R.id.bar_right);
		leftView = (TextView) findViewById(R.id.bar_left);
		navigationBar = findViewById(R.id.navigation_bar);
		navigationBar.setBackgroundDrawable(null);
		if (leftView != null) {
			leftView.setCompoundDrawablePadding(10);
			leftView.setText("  ");
			leftView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored unless the view is currently shown, so a hidden left view
					// cannot close the screen through its enlarged touch area.
					if (v.isShown()) {
						finish();
					}
				}
			});
			ViewUtils.expandTouchArea(leftView, 100, 100, 100, 100);
		}
	}

	@Override
	protected void initWindow() {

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
	protected void initOthers() {

	}

	@Override
	public void setTitle(CharSequence title) {
		// titleView is null until onCreate inflates the layout; calls made earlier are silently
		// dropped.
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public TextView getRightView() {
		return rightView;
	}

	public TextView getLeftView() {
		return leftView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	protected void addFragment(Fragment fragment) {
		if (fragment != null) {
			// add stacks the fragment on top of whatever is already in the container.
			// replaceFragment below removes the existing fragments first.
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}

	protected void replaceFragment(Fragment fragment) {
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
					.commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((BaseApplication) getApplication()).getAppCallback().unregister(this);
	}

}
