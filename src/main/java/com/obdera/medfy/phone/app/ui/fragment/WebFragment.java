/*
 * Shows one web page in a WebView whose address comes from the load config's User_Account entry.
 * onCreateView takes the base layout, adds a thin animated loading strip and the WebView after the
 * base views, then loads the address. Page start and finish events call showLoading and
 * hideLoading, which here animate the strip instead of the base loading view. Without a network
 * the WebView is hidden and the error layout shows a message whose retry reloads once a connection
 * exists; goBack walks the page history before finishing the activity.
 */
package com.obdera.medfy.phone.app.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.app.request.LoadConfigManager;
import com.obdera.medfy.phone.app.ui.widget.LoadErrLayout;

public class WebFragment extends BaseLoadingFragment {

	/**
	 * Replaced in onCreateView; the first load and every retry use this value.
	 */
	String userAccount = "";

	LoadErrLayout errLayout;
	ImageView loadingImage;
	WebView webView;

	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	};

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each link is loaded into this same WebView; returning true tells the WebView that
			// the host handled the URL.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Fires on every page start, including links followed above, so the strip shows for
			// each navigation.
			showLoading();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			hideLoading();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		userAccount = LoadConfigManager.getInstance().getUrl(DataType.User_Account);
		// Must run first: the base builds the layout and the error layout that getErrLayout
		// returns, and errLayout is null until then.
		LinearLayout layout = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);

		errLayout = getErrLayout();
		errLayout.setRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					setWebVisible(true);
					WebFragment.this.loadUrl(userAccount);
				} else {
					Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_SHORT).show();
				}
			}
		});

		layout.setBackgroundColor(Color.parseColor("#ededed"));
		initWebView(layout);
		// Must follow initWebView, because loadUrl uses webView.
		loadUrl(userAccount);

		return layout;
	}

	private void initWebView(LinearLayout layout) {
		loadingImage = new ImageView(getActivity());
		loadingImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		loadingImage.setMinimumHeight(ViewUtils.dpToPx(4));
		loadingImage.setMinimumWidth(ViewUtils.dpToPx(4));
		loadingImage.setImageResource(R.drawable.web_loading_progress);

		webView = new WebView(getActivity());
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);

		// Added after the base loading and error views, so the strip and the page sit below them
		// in the vertical layout.
		layout.addView(loadingImage);
		layout.addView(webView);
	}

	private void loadUrl(String url) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			setWebVisible(true);
			webView.loadUrl(url);
		} else {
			setWebVisible(false);
		}
	}

	/**
	 * With isPlay true the page is shown and the error view hidden; with false it is the reverse,
	 * and the disconnected message is set.
	 */
	private void setWebVisible(boolean isPlay) {
		if (isPlay) {
			webView.setVisibility(View.VISIBLE);
			errLayout.setErrVisible(false);
		} else {
			webView.setVisibility(View.GONE);
			errLayout.setErrVisible(true);
			errLayout.setErrText("网络断开,请连接后重试");
		}
	}

	@Override
	public void showLoading() {
		loadingImage.setVisibility(View.VISIBLE);
		// The cast relies on the drawable being the web_loading_progress animation set in
		// initWebView.
		final AnimationDrawable animation = (AnimationDrawable) loadingImage.getDrawable();
		// The start is posted to the view's queue, so it runs on a later pass of the UI thread
		// after the visibility change.
		loadingImage.post(new Runnable() {
			@Override
			public void run() {
				animation.start();
			}
		});
	}

	@Override
	public void hideLoading() {
		loadingImage.setVisibility(View.GONE);
		((AnimationDrawable) loadingImage.getDrawable()).stop();
	}

	public void goBack() {
		// Back steps through in-page history first; with no history left it closes the hosting
		// activity.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			getActivity().finish();
		}
	}
}
