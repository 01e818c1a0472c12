/*
 * Shows the web page named by the "url" extra in a WebView with zoom and JavaScript enabled. Links
 * the user follows load in the same view, and downloads are handed to another app through an
 * ACTION_VIEW intent. The title bar's back button closes the screen.
 */
package com.obdera.medfy.phone.faq.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.medfy.phone.R;

public class OpenLinkActivity extends BaseActivity {
	private WebView webView;
	private Button backButton;
	private TextView titleView;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.nvren_open_link);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initViews() {
		backButton = (Button) this.findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.titleTextView);
		titleView.setText("查看详情");
		webView = (WebView) findViewById(R.id.webview);
		// Zoom and JavaScript settings are applied before any page is loaded.
		WebSettings webSetting = webView.getSettings();
		webSetting.setBuiltInZoomControls(true);
		webSetting.setSupportZoom(true);
		webSetting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		webSetting.setJavaScriptEnabled(true);
		url = getIntent().getStringExtra("url");
		// With a null or empty url nothing is loaded, and neither the download listener nor the
		// client is attached.
		if (url != null && !"".equals(url)) {
			webView.setDownloadListener(new LinkDownloadListener());
			webView.loadUrl(url);
			webView.setWebViewClient(new LinkWebViewClient());
		}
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
	// Hands downloads over to an external viewer
	class LinkDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
	/**
	 * Keeps navigation inside this WebView; the error and page-finished callbacks add no
	 * behaviour.
	 */
	class LinkWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the clicked link into this view itself, then returns the base class's answer.
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
	}
}
