/*
 * Shows the password-recovery web page in a WebView, with a loading view while it loads and an
 * error view with a retry button when there is no network. buildRetryUrl computes the page address
 * once into url, and every later loadPage call reuses that field. Signed fields are platform, app
 * version and current time. webViewClient filters navigation inside the page: tel: links go to an
 * external app, a URL containing the success marker closes the screen, links on the courseapi host
 * stay in the WebView, and anything else opens in an external app. The page can also close the
 * screen through the "exam" bridge, which hands off to closeHandler.
 */
package com.obdera.medfy.phone.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.ui.widget.LoadErrLayout;
import com.obdera.medfy.phone.app.ui.widget.LoadingLayout;
import com.obdera.medfy.phone.personal.ui.BaseUIActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码的界面
 */
public class LoginRetryPwsActivity extends BaseUIActivity {

	WebView webView;
	LoadErrLayout retryErrorLayout;
	LoadingLayout retryLoadingLayout;
	/**
	 * Starts empty; loadPage is given this value, so buildRetryUrl must have filled it before
	 * initViews loads it, or an empty address is requested.
	 */
	String url = "";

	private final int pageType = 1;

	@Override
	protected View createBodyView() {
		return inflater.inflate(R.layout.activity_retrypasword, null);
	}

	@Override
	protected void initData() {

		buildRetryUrl();
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void initViews() {
		webView = (WebView) findViewById(R.id.retry_web);
		retryErrorLayout = (LoadErrLayout) findViewById(R.id.retry_error);
		retryLoadingLayout = (LoadingLayout) findViewById(R.id.retry_loading);
		WebSettings webSettings = webView.getSettings();
		// JavaScript lets the page call the exam bridge below; LOAD_NO_CACHE ignores cached
		// content, so each retry requests the page from the network again.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		CloseBridge closeBridge = new CloseBridge();
		webView.addJavascriptInterface(closeBridge, "exam");
		loadPage(url);
	}

	class CloseBridge {
		@JavascriptInterface
		public void close() {
			// Bridge calls do not arrive on the main thread, so finish is not called here; the
			// request is posted as message 1 to closeHandler and runs on that handler's thread.
			closeHandler.sendEmptyMessage(1);
		}

	}

	/**
	 * Created with no Looper argument while the activity is constructed, so it is bound to the
	 * main thread; only what value 1 finishes the activity, and any other message is ignored.
	 */
	@SuppressLint("HandlerLeak") private Handler closeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void initListeners() {
		retryErrorLayout.setRetryListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadPage(url);
			}
		});
		// 进度条
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only 100 counts as done; any lower value, including the low progress reported
				// when a new page starts, hides the WebView behind the loading view again.
				if (newProgress == 100) {
					retryLoadingLayout.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				} else {
					retryLoadingLayout.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(webViewClient);
	}

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Checks run in this order: tel: first, then the success marker anywhere in the URL,
			// so a courseapi link that contains updatePasswordSuccess closes the screen instead of
			// loading.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} else if (url.contains("updatePasswordSuccess")) {
				finish();
			} else if (isCourseApiHost(url)) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (android.content.ActivityNotFoundException e) {
					Logger2.error("request", "无法打开链接" + url);
				}
			}
			// Returning true means the WebView never navigates on its own; a link stays in the
			// page only through the explicit loadUrl above.
			return true;
		}

	};

	private boolean isCourseApiHost(String target) {
		String base = ConfigManager.getInstance().getProperties().getProperty("courseapi");
		if (base == null || target == null) {
			return false;
		}
		Uri targetUri = Uri.parse(target);
		String scheme = targetUri.getScheme();
		String host = Uri.parse(base).getHost();
		return host != null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& host.equalsIgnoreCase(targetUri.getHost());
	}

	@Override
	protected void initEvents() {
		titleView.setTitle("找回密码");
	}

	@Override
	protected void releaseResources() {
	}

	/**
	 * 刷新webview的显示状态
	 */
	private void updateViewState(boolean success) {
		// On success both the WebView and the error view are hidden; onProgressChanged reveals the
		// WebView once progress reaches 100.
		if (success) {
			webView.setVisibility(View.GONE);
			retryErrorLayout.setErrVisible(false);
		} else {
			webView.setVisibility(View.GONE);
			retryLoadingLayout.setVisibility(View.GONE);
			retryErrorLayout.setErrVisible(true);
			retryErrorLayout.setErrText("网络断开,请连接后重试");
		}
	}

	/**
	 * 加载数据
	 */
	private void loadPage(String url) {
		if (NetworkUtils.isConnected(activity)) {
			updateViewState(true);
			webView.loadUrl(url);
		} else {
			updateViewState(false);
		}
	}

	@Override
	protected void onLeftClick() {
		if (webView.canGoBack())
			webView.goBack();
		else
			finish();
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	private void buildRetryUrl() {
		Date time = new Date();
		String date = DateUtils.format(time);
		String version = DeviceUtils2.getVersion(this);
		String platformSource = "1";
		// The signed text joins platformSource, version, date and the configured PERSONAL_KEY3
		// with no separators, in this order. The same date string is sent as time, so both come
		// from one Date; for example, platform "1" and version V give "1" + V + date + key.
		String keystr = platformSource + version + date
				+ ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3");
		String pkey = SignUtils.sign(keystr);
		Map<String, String> params = new HashMap<String, String>();
		params.put("pkey", pkey);
		params.put("platformSource", platformSource);
		params.put("time", date);
		params.put("version", version);
		url = ConfigManager.getInstance().getProperties().getProperty("courseapi")
				+ ConfigManager.getInstance().getProperties()
						.getProperty("USER_FINDPASSWORD_INDEX");
		// Parameters come from a HashMap, so their order in the query is not fixed.
		url = StringUtils.appendParams(url, params);
		Logger2.info("request", "找回密码" + url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with page history steps back and consumes the key; with no history it falls through
		// to super, which handles Back as the activity normally does.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			if (webView.canGoBack()) {
				webView.goBack(); // goBack()表示返回WebView的上一页面
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
