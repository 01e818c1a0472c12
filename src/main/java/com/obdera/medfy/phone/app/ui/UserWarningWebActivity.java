/*
 * Shows the user warning page in a WebView and lets that page close the screen. onCreate reads the
 * uid and username extras and then loads WatchDogThread.warningUrl with signed query parameters.
 * The signature covers the uid, platform source, app version, current time and the stored private
 * key, but the key itself is not sent. Page script can call exam.close(), which posts finishWhat
 * to closeHandler so finish() runs on the main thread.
 */
package com.obdera.medfy.phone.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdera.frame.analysis.WatchDogThread;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class UserWarningWebActivity extends Activity {
	private Context context;
	private String logWarningUrl = "http://member.example/mobilewap/wap/moniexam/login/logWarning.shtm";
	private WebView webView;
	private final int finishWhat = 1;
	private String userId = "";
	private String userName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_web);
		context = this;
		initWebView();
		setupWebClients();
		setupExtras();
		// Read before buildWarningUrl, which uses both; a missing extra gives null, which
		// concatenates into the signature as "null".
		userId = getIntent().getStringExtra("uid");
		userName = getIntent().getStringExtra("username");
		webView.loadUrl(buildWarningUrl());
	}

	@SuppressLint("SimpleDateFormat")
	private String buildWarningUrl() {
		Map<String, String> params = new HashMap<>();
		String curTime = DateUtils.formatDate(new Date());
		String platformSource = "1";
		params.put("platformSource", platformSource);
		String appVersion = DeviceUtils2.getVersionName(context);
		// pkey signs exactly uid + "1" + version + time + private key in that order, and the same
		// time and version strings are sent alongside it, so both must come from these same
		// variables.
		String signature = SignUtils.sign(userId + platformSource + appVersion + curTime
				+ MedfyPreferences.getInstance().getPrivateKey());
		params.put("pkey", signature);
		params.put("time", curTime);
		params.put("version", appVersion);
		params.put("uid", userId);
		params.put("userName", userName);
		String url = StringUtils.appendParams(WatchDogThread.warningUrl, params);
		Logger2.info("UserWarningWebActivity", url);
		return url;
	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.exam_web_webview);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		JavaScriptInterface addJavaScriptInterface = new JavaScriptInterface();
		// Exposed to page scripts under the name exam; only close() carries @JavascriptInterface,
		// so it is the only method scripts can call.
		webView.addJavascriptInterface(addJavaScriptInterface, "exam");
	}

	private void setupWebClients() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				JavaScriptInterface addJavaScriptInterface = new JavaScriptInterface();
				webView.addJavascriptInterface(addJavaScriptInterface, "exam");
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		this.webView.setWebViewClient(new UrlLoadingWebViewClient());
	}

	private void setupExtras() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@SuppressLint("HandlerLeak")
	private Handler closeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case finishWhat:
				UserWarningWebActivity.this.finish();
				break;
			}
		};
	};

	class UrlLoadingWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link in this same WebView and returns true, so the system does not hand
			// the URL to another app.
			view.loadUrl(url);
			return true;
		}

	}

	class JavaScriptInterface {
		@JavascriptInterface
		public void close() {
			// Bridge methods run on a WebView background thread, so finishing goes through
			// closeHandler on the main thread.
			closeHandler.sendEmptyMessage(finishWhat);
		}
	}
}
