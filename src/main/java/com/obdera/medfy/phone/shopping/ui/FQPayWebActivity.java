/*
 * A web page for a payment flow. The order amount comes from the intent extra "orderMoneyStr", and
 * RequestUtil builds the page URL from the user id and that amount. Page script can call
 * fqPayFinished through the object registered as "JavaScriptInterface". A value of "ok" opens the
 * home tab and closes this page.
 */
package com.obdera.medfy.phone.shopping.ui;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obdera.frame.activity.BaseWebActivity;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.shopping.network.RequestUtil;
import com.obdera.medfy.phone.shopping.util.ShoppingNavigator;

public class FQPayWebActivity extends BaseWebActivity {

	String orderMoney = "";

	@Override
	protected void initData() {
		super.initData();
		orderMoney = getIntent().getStringExtra("orderMoneyStr");
	}

	@Override
	public void prepareWebView() {
		JavaScriptInterface jsi = new JavaScriptInterface();
		// Page script reaches the object under this name, as in
		// JavaScriptInterface.fqPayFinished("ok").
		webView.addJavascriptInterface(jsi, "JavaScriptInterface");
	}

	@Override
	public String getWebUrl() {
		return RequestUtil.buildPayUrl(activity, PageExtra.getUid(), orderMoney);
	}

	@Override
	public void onUrlLoading(WebView webView, String url) {
		// Loads each followed link in this same WebView.
		webView.loadUrl(url);
	}

	public class JavaScriptInterface {
		@JavascriptInterface
		public void fqPayFinished(String from) {
			Logger2.info("request", from);
			if (StringUtils.isNotEmpty(from) && "ok".equals(from)) {
				ShoppingNavigator.openHomeTab(FQPayWebActivity.this);
				finish();
			}
		}
	}

}
