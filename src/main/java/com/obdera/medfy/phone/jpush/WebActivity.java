package com.obdera.medfy.phone.jpush;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.shopping.ui.BaseTitleActivity;

/**
 * 
 * 网页的展示
 * 
 */
public class WebActivity extends BaseTitleActivity {
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		Intent mIntent = getIntent();
		if (null != mIntent) {
			String title = mIntent.getStringExtra("Title");
			titleBar.setTitle(title);
		} else {
			titleBar.setTitle("");
		}
		titleBar.hideRightButton();
		// 重置返回按钮的点击事件
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoMsgActivity();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setMax(100);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setAllowContentAccess(false);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				view.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
				hideLoadingDialog();
				Log.v("jpush", "web has loaded");
				progressBar.setVisibility(View.GONE);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setProgress(newProgress);
				}
				Log.v("jpush", "web url is loading progress is " + newProgress);
			}

		});
		Intent intent = getIntent();
		if (null != intent) {
			String url = intent.getStringExtra("Url");
			if (isWebUrl(url)) {
				webView.loadUrl(url);
			}
			Log.v("jpush", "web url is " + url);
		}
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	public void onBackPressed() {
		gotoMsgActivity();
	}

	public void gotoMsgActivity() {
		Intent intent = new Intent(getApplicationContext(), MsgActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
