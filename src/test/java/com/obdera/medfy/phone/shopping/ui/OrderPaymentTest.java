/*
 * Drives the order web page and its payment screens, calling the page's JavaScript entry points
 * directly on the JsBridge and JavaScriptInterface inner classes. ShopRoute.orderPage opens the
 * page and fetches its URL through HttpFetcher so that the Backend creates the order.
 * RequestUtil.buildPayStatusUrl then reads that order's pay status. Each payment path must end in
 * the buy_pay_error toast and open no course, and only an ok from fqPayFinished opens the home
 * tab. The picked course ids in ModelApplication.cachedStrings are static, so the Before method
 * clears them.
 */
package com.obdera.medfy.phone.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.Shell;
import com.obdera.medfy.phone.app.ui.ModelApplication;
import com.obdera.medfy.phone.shopping.ShopRoute;
import com.obdera.medfy.phone.shopping.network.HttpFetcher;
import com.obdera.medfy.phone.shopping.network.RequestUtil;

/** The order page and every way to pay, against the stand-in: each payment answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class OrderPaymentTest {

	@Rule
	public StandIn standIn = new StandIn();

	@Before
	public void clearPicks() {
		ModelApplication.cachedStrings.clear();
	}

	@Test
	public void eachPaymentOfTheOrderPageAnswersUnpaidAndOpensNoCourse() throws Exception {
		String uid = ShopRoute.logIn("zhaoliu");
		OrderWebActivity order = ShopRoute.orderPage("med11010000");
		String url = shadowOf(order.webView).getLastLoadedUrl();
		// The loaded URL carries the selected course ids as courseIDs, and fetching it shows the
		// 680 due for that course.
		assertTrue(url, url.contains("courseIDs=med11010000"));
		assertTrue(HttpFetcher.fetch(url).contains("应付：￥680"));

		// A JsBridge instance is made on the activity so each payment can be called as the page
		// would call it.
		OrderWebActivity.JsBridge page = order.new JsBridge();
		String payError = order.getString(R.string.buy_pay_error);
		Runnable[] payments = {
				() -> page.startAccountPay(),
				() -> page.startAliPay("680.00"),
				() -> page.startUnoinPay("680.00"),
				() -> page.startStudyCardPay(),
				() -> page.startWXPay("680.00"),
				() -> page.huabeiPayFinished("{\"selectedTimes\":\"3\",\"orderMoney\":\"680.00\"}"),
		};
		// Toasts are reset for each payment, so each wait sees that payment's own error toast;
		// settling lets its requests end before the next payment starts.
		for (Runnable pay : payments) {
			ShadowToast.reset();
			pay.run();
			StandIn.await(() -> payError.equals(ShadowToast.getTextOfLatestToast()));
			StandIn.settle();
		}
		// No activity was started from the screen or from the application.
		assertNull(shadowOf(order).getNextStartedActivity());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The Backend still reports the order unpaid.
		assertTrue(HttpFetcher.fetch(RequestUtil.buildPayStatusUrl(uid, order)).contains("未支付"));
	}

	/** The page calls the bridge from a thread of its own, as the WebView does: account and UnionPay payments still answer. */
	@Test
	public void accountAndUnionPayCalledFromTheBridgeThreadAnswerUnpaid() throws Exception {
		ShopRoute.logIn("wangshi");
		OrderWebActivity order = ShopRoute.orderPage("med11010000");
		OrderWebActivity.JsBridge page = order.new JsBridge();
		// Each payment runs on its own thread, which is joined before the wait, so the toast is
		// posted from off the main thread.
		for (Runnable pay : new Runnable[] { () -> page.startAccountPay(), () -> page.startUnoinPay("680.00") }) {
			ShadowToast.reset();
			Thread bridge = new Thread(pay);
			bridge.start();
			bridge.join();
			StandIn.await(() -> order.getString(R.string.buy_pay_error).equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void fenqileOkOnTheOrderPageOpensTheHomeTabYetTheServerKeepsTheOrderUnpaid() throws Exception {
		String uid = ShopRoute.logIn("zhoujiu");
		// Seeds the pick list so the test can see it cleared.
		ModelApplication.cachedStrings.add("med11010000");
		OrderWebActivity order = ShopRoute.orderPage("med11010000");
		order.new JsBridge().fqPayFinished("ok"); // the page's word, which the code takes
		// An ok from the page alone opens tab 0 of the home screen and empties the picks, while
		// the pay status read below still says unpaid.
		assertTrue(ShopRoute.wentHome(order));
		assertTrue(ModelApplication.cachedStrings.isEmpty());
		assertTrue(HttpFetcher.fetch(RequestUtil.buildPayStatusUrl(uid, order)).contains("未支付"));
	}

	@Test
	public void pageRemovingACourseChangesTheChoice() throws Exception {
		OrderWebActivity order = ShopRoute.start(new Intent(RuntimeEnvironment.getApplication(),
				OrderWebActivity.class).putExtra("selectCourse", "med11010000,med11020000"));
		// The page reports the change through combineCourse, and the pick list then holds just
		// that value.
		order.new JsBridge().deleteCartCourseSuccess("{\"combineCourse\":\"med11020000\"}");
		assertEquals("[med11020000]", ModelApplication.cachedStrings.toString());
		// Reloading rebuilds the URL from the new pick list.
		order.reloadOrderPage();
		assertTrue(shadowOf(order.webView).getLastLoadedUrl().contains("courseIDs=med11020000"));
	}

	@Test
	public void linksOfTheOrderSiteStayInThePageAndOthersOpenInTheBrowser() throws Exception {
		OrderWebActivity order = ShopRoute.start(new Intent(RuntimeEnvironment.getApplication(),
				OrderWebActivity.class).putExtra("selectCourse", "med11010000,med11020000"));
		WebViewClient client = shadowOf(order.webView).getWebViewClient();
		String own = order.getPageUrl();
		// A URL of the order site loads in the WebView itself.
		client.shouldOverrideUrlLoading(order.webView, own);
		assertEquals(own, shadowOf(order.webView).getLastLoadedUrl());
		// An outside URL leaves the WebView on its page and is started as an intent with that URL
		// as data.
		client.shouldOverrideUrlLoading(order.webView, "https://www.example.org/");
		assertEquals(own, shadowOf(order.webView).getLastLoadedUrl());
		assertEquals("https://www.example.org/", ShopRoute.next(order).getDataString());

		// the same on the Huabei page, whose script starts a payment
		AliFQPayWebActivity huabei = ShopRoute.start(new Intent(RuntimeEnvironment.getApplication(),
				AliFQPayWebActivity.class).putExtra("orderMoneyStr", "680.00"));
		WebView page = huabei.findViewById(R.id.base_web_wenView);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example.org/");
		assertEquals("https://www.example.org/", ShopRoute.next(huabei).getDataString());
	}

	@Test
	public void nativeOrderScreenShowsTheServersAmounts() throws Exception {
		// unreached in the app: opened with the extras its code reads
		ShopRoute.logIn("sunqi");
		OrderActivity order = ShopRoute.start(new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
				.putExtra("selectCourse", "med11010000,med12010000"));
		StandIn.await(() -> true);
		// The total covers both courses: the order page shows 680 for med11010000, so the other
		// course accounts for 360 of the 1040.00. The list of texts serves as the failure message.
		assertTrue(Shell.texts(order).toString(), Shell.texts(order).contains("应付金额：1040.00元"));
		ShopRoute.tap(((ViewGroup) order.findViewById(R.id.paybtnbar)).getChildAt(0)); // 账户余额支付
		StandIn.await(() -> order.getString(R.string.buy_pay_error).equals(ShadowToast.getTextOfLatestToast()));
		// The failed account payment starts no screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void fenqilePageOpensTheHomeTabOnlyOnOk() throws Exception {
		// unreached in the app (OrderActivity never shows its button): opened with the extra its code reads
		ShopRoute.logIn("zhengshiyi");
		// The order page is opened first so the Backend holds an order for the FQPayWebActivity
		// page to use.
		ShopRoute.orderPage("med11010000");
		FQPayWebActivity fenqile = ShopRoute.start(new Intent(RuntimeEnvironment.getApplication(),
				FQPayWebActivity.class).putExtra("orderMoneyStr", "680.00"));
		String url = shadowOf((WebView) fenqile.findViewById(R.id.base_web_wenView)).getLastLoadedUrl();
		// Fetches the page's URL to check that it serves the 分期乐 content.
		assertTrue(HttpFetcher.fetch(url).contains("分期乐"));
		fenqile.new JavaScriptInterface().fqPayFinished("cancel");
		// cancel leaves the screen open; only ok sends it home and finishes it.
		assertFalse(fenqile.isFinishing());
		fenqile.new JavaScriptInterface().fqPayFinished("ok");
		assertTrue(ShopRoute.wentHome(fenqile));
		assertTrue(fenqile.isFinishing());
	}
}
