/*
 * Shows the teacher-evaluation web page for one courseware and closes itself once the page
 * navigates to a success URL. prepareWebView reads the courseware id from the intent, and
 * getWebUrl signs that id with the current time and a configured key to build the request URL.
 */
package com.obdera.medfy.phone.course.ui;

import android.view.View;
import android.webkit.WebView;

import com.obdera.frame.activity.BaseWebActivity;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 教师评价界面
 * 
 */
public class EvaluateActivity extends BaseWebActivity {
	private String coursewareId;

	@Override
	public void prepareWebView() {
		titleLocked = true;
		getIntent();
		coursewareId = getIntent().getStringExtra("coursewareID");
		titleText.setText("教师评价");
		rightImage.setVisibility(View.INVISIBLE);
		rightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 不做任何操作
			}
		});
	}

	@Override
	public String getWebUrl() {
		Properties props = ConfigManager
				.getInstance().getProperties();
		Map<String, String> params = new HashMap<String, String>();
		String time = DateUtils.formatDate(new Date());
		// The signature covers coursewareId, then time, then PERSONAL_KEY3. The same time string
		// is also sent as the time parameter, so the two always match.
		String pkey = SignUtils.sign(coursewareId + time
				+ props.getProperty("PERSONAL_KEY3"));
		params.put("coursewareID", "" + coursewareId);
		params.put("time", time);
		params.put("pkey", pkey);
		String url = StringUtils.appendParams(props.getProperty("courseapi")
				+ props.getProperty("EVALUATE_TEACHER"), params);
		return url;
	}

	@Override
	public void onUrlLoading(WebView view, String url) {
		// A URL containing submitsuccess finishes the activity, but loadUrl still runs on it
		// afterwards.
		if (url.contains("submitsuccess")) {
			finish();
		}
		view.loadUrl(url);
	}

}
