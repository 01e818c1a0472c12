/*
 * Shows a web page whose address and title come from a SafeData passed as the data intent extra,
 * with a spinning loader while the page loads and a retry layout when there is no network.
 * onCreate sets zoom, JavaScript and the clients on the WebView, then tryRefresh loads the page.
 * The back button and the back key walk the page history before closing, and tapping the title
 * reloads. The action button opens a share popup with safeData and pageTitle, which
 * onReceivedTitle keeps set to the latest page's title. Downloads are handed to another app as a
 * view intent.
 */
package com.obdera.medfy.phone.health.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.health.entity.SafeData;
import com.obdera.medfy.phone.health.view.HealthSharePopupWindow;

/**
 * 页面跳转
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class SafeClickActivity extends BaseActivity {

	private WebView webView;
	private LinearLayout tryLayout, progressLayout, contentLayout;
	private Button backButton, tryButton;
	private TextView titleView, actionButton;
	private ImageView loadingImage;
	private HealthSharePopupWindow sharePopup;
	// 详情地址URL
	private String url, pageTitle;
	// 分享时所要传递的数据
	private SafeData safeData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 支持放大缩小
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new PageWebViewClient());
		webView.setWebChromeClient(chromeClient);
		webView.setDownloadListener(new DownloadStarter());
		// 初始化网页
		tryRefresh();
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.nvren_safe_click_view);
	}

	@Override
	protected void initData() {
		// 传递过来的数据
		safeData = (SafeData) this.getIntent().getSerializableExtra("data");
		// Without data, url and pageTitle stay null.
		if (safeData != null) {
			url = safeData.getUrl();
			pageTitle = safeData.getTitle();
		}
	}

	@Override
	protected void onPause() {
		// The WebView is paused before the activity and resumed after it, so the two calls mirror
		// each other.
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	/**
	 * 重新加载
	 */
	@JavascriptInterface
	private void tryRefresh() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// The loader stays up until onProgressChanged or onPageFinished calls hideLoading.
			showLoading();
			tryLayout.setVisibility(View.GONE);
			webView.loadUrl(url);
		} else {
			// hideLoading makes the WebView visible, so hiding it again has to come after that
			// call; the retry layout then takes its place.
			hideLoading();
			tryLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initViews() {
		webView = (WebView) findViewById(R.id.safe_webview);
		// 返回按钮
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
		// 标题
		titleView = (TextView) findViewById(R.id.titleTextView);
		titleView.setText("");
		titleView.setBackgroundResource(R.drawable.nvren_title_btn_refresh);
		// 右侧按钮
		actionButton = (TextView) findViewById(R.id.actionButton);
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setText("分享");
		contentLayout = (LinearLayout) findViewById(R.id.safe_click_layout);

		// 重刷布局
		tryLayout = (LinearLayout) findViewById(R.id.try_layout);
		tryButton = (Button) findViewById(R.id.tryBtn);
		// 加载动画
		progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
	}

	public void showLoading() {
		// 加载中动画
		progressLayout.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		// Turns around the image's centre once per second at constant speed, repeating until
		// hideLoading clears it.
		RotateAnimation ra = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000);
		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(Integer.MAX_VALUE);
		loadingImage.startAnimation(ra);
	}

	/**
	 * Reverses showLoading. It is called when a page finishes and when there is no network.
	 */
	public void hideLoading() {
		progressLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		loadingImage.clearAnimation();
	}

	@Override
	protected void initListeners() {
		tryButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		titleView.setOnClickListener(this);
		actionButton.setOnClickListener(this);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void releaseResources() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.backButton:
			// Back first steps through the page history and closes the screen only when there is
			// none, matching onKeyDown.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.titleTextView:// 刷新
			tryRefresh();
			break;
		case R.id.actionButton:// 分享
			showSharePopup();
			break;
		case R.id.tryBtn:// 重刷
			tryRefresh();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys, and back with no history, keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 点击分享
	 */
	public void showSharePopup() {
		// A new popup is made on each tap with the current pageTitle, which may be the loaded
		// page's title rather than the one passed in.
		sharePopup = new HealthSharePopupWindow(SafeClickActivity.this,
				safeData, pageTitle);
		// The content view's top is the height used above it in the window, so the popup opens
		// just below that area.
		int statusBarHeight = getWindow().findViewById(
				Window.ID_ANDROID_CONTENT).getTop();
		sharePopup.showAtLocation(contentLayout, Gravity.NO_GRAVITY, 0,
				statusBarHeight);
	}

	/**
	 * 获取到网页的标题
	 */
	WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			pageTitle = title;
		}

		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Both this callback and onPageFinished call hideLoading, and either one ends the
			// loader.
			if (newProgress == 100) {
				hideLoading();
			}
		}
	};

	/**
	 * 网页加载的控制
	 */
	class PageWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links load inside this same WebView; returning true keeps the system from handling
			// them elsewhere.
			view.loadUrl(url);
			return true;
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideLoading();
		}
	}

	/**
	 * 下载文件
	 */
	class DownloadStarter implements DownloadListener {
		@JavascriptInterface
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The file is not fetched here; the URL is passed to whatever app handles ACTION_VIEW
			// for it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

}
