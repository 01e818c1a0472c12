/*
 * Shows either the about screen or the service terms, picked by the "setting" boolean extra, with
 * the title from the "title" extra. In about mode the text views are filled from string resources
 * plus the app code. In terms mode the title is replaced by a fixed string, the scroll view is
 * hidden and a WebView created in code loads the "protocol" entry of properties into
 * contentLayout. The back button finishes with a slide-down exit animation.
 */
package com.obdera.medfy.phone.personal.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;

/**
 * 关于与服务条款界面
 */
public class ProtocolActivity extends BaseActivity {

	private ScrollView scrollView;
	private LinearLayout contentLayout;
	private TextView appCodeView, text1, text2, text3, text4;
	private TextView titleView;
	private TextView leftButton;
	private boolean isSetting;
	private String title;

	@Override
	protected void initContentView() {
		setContentView(R.layout.setting_about);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		appCodeView = (TextView) findViewById(R.id.appcode);
		text1 = (TextView) findViewById(R.id.about_text1);
		text2 = (TextView) findViewById(R.id.about_text2);
		text3 = (TextView) findViewById(R.id.about_text3);
		text4 = (TextView) findViewById(R.id.about_text4);
		contentLayout = (LinearLayout) findViewById(R.id.about_linerlayout);
		scrollView = (ScrollView) findViewById(R.id.about_scrollview);
		titleView = (TextView) findViewById(R.id.titlebarTextView);
		leftButton = (TextView) findViewById(R.id.leftButton);
		// Enlarges the back button's touch area by 100 on each of its four sides.
		ViewUtils.expandTouchArea(leftButton, 100, 100, 100, 100);
		leftButton.setVisibility(View.VISIBLE);
		findViewById(R.id.rightButton).setVisibility(View.GONE);
		Bundle extras = getIntent().getExtras();
		// With no extras the title is null and isSetting is false, so the terms page is shown.
		title = extras != null ? extras.getString("title") : null;
		isSetting = extras != null && extras.getBoolean("setting");
        titleView.setText(title);
		if (isSetting) {
			showAbout();
		} else {
			showProtocolPage();
		}
	}

	@Override
	protected void releaseResources() {
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void initListeners() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exit animation is set just before finish so the screen slides down as it
				// closes.
				overridePendingTransition(0, R.anim.activity_down_out);
				finish();
			}
		});
	}

	/**
	 * 显示关于信息
	 */
	private void showAbout() {
		text1.setText(R.string.site_name);
		text2.setText(R.string.about_suggest1);
		text3.setText(R.string.about_suggest2);
		text4.setText(R.string.about_suggest3);
		appCodeView.setText(DeviceUtils2.getAppCode(activity));
	}

	/**
	 * 去 "服务条款"
	 */
	private void showProtocolPage() {
		// Replaces the title set from the extra in initViews.
		titleView.setText("示例学院服务条款");
		scrollView.setVisibility(View.GONE);
		// The WebView is created here and appended to contentLayout rather than taken from the
		// layout.
		WebView webView = new WebView(activity);
		webView.loadUrl(properties.getProperty("protocol"));
		contentLayout.addView(webView);
	}
}
