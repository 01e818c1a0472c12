/*
 * Network check page. It resolves the portal and member API host names to IP addresses on a
 * background thread. A handler on the main thread then loads a signed log URL, carrying those
 * addresses, into the WebView. Links ending in video or zip types go to external apps, other links
 * load in place, and a frame animation runs between page start and page finish.
 */
package com.obdera.medfy.phone.personal.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;

import java.net.InetAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NetWorkActivity extends BaseActivity {
	private WebView webView;
	private ImageView loadingImage;
	private TextView backButton;
	private TextView titleText;
	/**
	 * Both addresses stay "" if the lookup fails, and the report is still sent with empty values.
	 */
	private String portalAddress = "";
	private String memberAddress = "";
	/**
	 * Created on the thread that builds the activity, so handleMessage and the WebView load run
	 * there rather than on the lookup thread.
	 */
	private Handler hostHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			webView.loadUrl(buildLogUrl());
		};
	};

	@Override
	protected void initContentView() {
		setContentView(R.layout.network_detail);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		backButton = (TextView) findViewById(R.id.leftButton);
		findViewById(R.id.rightButton).setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.network_web);
		loadingImage = (ImageView) findViewById(R.id.loading_bar);
		titleText = (TextView) findViewById(R.id.titlebarTextView);
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		titleText.setText("检测网络");
		// The lookup thread only posts to hostHandler, and the posted message runs after
		// initEvents returns, so JavaScript and both clients are set before the log URL loads.
		resolveServerAddresses();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
	}

	// Resolves the server addresses off the main thread, then loads the report URL
	private void resolveServerAddresses() {
		// InetAddress.getByName can block on DNS, which is why it runs on its own thread.
		new Thread() {
			@Override
			public void run() {
				try {
					InetAddress portalAddr = InetAddress
							.getByName(Uri.parse(ConfigManager.getInstance().getProperty("portalapi")).getHost());
					InetAddress memberAddr = InetAddress
							.getByName(Uri.parse(ConfigManager.getInstance().getProperty("MEMBER_API")).getHost());
					portalAddress = portalAddr.getHostAddress();
					memberAddress = memberAddr.getHostAddress();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent whether or not the lookup succeeded, so the page always loads.
				hostHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * pkey signs "1", time, data and PERSONAL_KEY joined in that order. data uses full-width
	 * colons and is sent exactly as signed, so changing its text changes the signature.
	 */
	private String buildLogUrl() {
		Map<String, String> map = new HashMap<String, String>();
		String time = DateUtils.format(new Date());
		String pKey = ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY");
		String data = "portal：" + portalAddress + " member：" + memberAddress;
		String temp = "1" + time + data + pKey;
		map.put("pkey", SignUtils.encode(temp));
		map.put("time", time);
		map.put("platformSource", "1");
		map.put("data", data);
		return StringUtils.buildUrl(ConfigManager.getInstance().getProperty("MEMBER_API") + "/mobile/api/log.shtm", map);
	}

	@Override
	protected void releaseResources() {
	}

	private WebChromeClient webChromeClient = new WebChromeClient() {};

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The extensions are matched as substrings anywhere in the URL, query string included.
			if (url.indexOf(".3gp") != -1 || url.indexOf(".mp4") != -1
					|| url.indexOf(".flv") != -1) {
				// getMimeTypeFromExtension returns null for an unknown extension, and the intent
				// is then sent with a null type.
				String extension = MimeTypeMap.getFileExtensionFromUrl(url);
				String mimeType = MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension(extension);
				Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
				mediaIntent.setDataAndType(Uri.parse(url), mimeType);
				startActivity(mediaIntent);
				return true;
			} else if (url.indexOf(".zip") != -1) {
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse(url));
				view.getContext().startActivity(intent);
				return true;
			}
			// Loads the URL in this WebView and returns true, so no outside browser is opened.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger2.info("news is loading", url);
			showLoading();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Logger2.info("news load finish", url);
			hideLoading();
		}
	};

	private void showLoading() {
		loadingImage.setVisibility(View.VISIBLE);
		final AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage
				.getDrawable();
		// The animation start is posted to the view's queue so it runs after the visibility change
		// is handled.
		loadingImage.post(new Runnable() {
			public void run() {
				animationDrawable.start();
			}
		});
	}

	private void hideLoading() {
		loadingImage.setVisibility(View.GONE);
		((AnimationDrawable) loadingImage.getDrawable()).stop();
	}
}
