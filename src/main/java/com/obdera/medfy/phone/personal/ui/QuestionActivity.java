/*
 * Opens a web page given by the "page" extra under the title from the "title" extra. initViews
 * sets up the title bar and the WebView with JavaScript on, zoom on, no cache and no saved form
 * data or passwords. onCreate reads the extras after super.onCreate, so it relies on webView and
 * titleView having been found by then.
 */
package com.obdera.medfy.phone.personal.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.medfy.phone.R;

/**
 * 显示传入页面地址的网页界面
 */
public class QuestionActivity extends BaseActivity {

	private TextView titleView;
	private TextView leftButton;
	private WebView webView;
	private String pageUrl;
	private String pageTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readExtras();
		webView.loadUrl(pageUrl);
		titleView.setText(pageTitle);
	}

	private void readExtras() {
		Bundle extras = getIntent().getExtras();
		// getExtras is used without a null check, so the activity must be started with extras.
		this.pageUrl = extras.getString("page");
		this.pageTitle = extras.getString("title");
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.setting_question);
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void initListeners() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.titlebarTextView);
		leftButton = (TextView) findViewById(R.id.leftButton);

		findViewById(R.id.rightButton).setVisibility(View.GONE);

		leftButton.setVisibility(View.VISIBLE);

		webView = (WebView) findViewById(R.id.webView);
		WebSettings localWebSettings = webView.getSettings();
		localWebSettings.setJavaScriptEnabled(true);
		localWebSettings.setSaveFormData(false);
		localWebSettings.setSavePassword(false);
		localWebSettings.setSupportZoom(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// LOAD_NO_CACHE makes every open fetch the page again from the network.
		localWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	@Override
	protected void releaseResources() {
	}

	@Override
	protected void initData() {
	}
}
