package com.obdera.pay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.shopping.ShopRoute;
import com.obdera.medfy.phone.shopping.network.HttpFetcher;
import com.obdera.medfy.phone.shopping.ui.AliFQPayWebActivity;
import com.obdera.medfy.phone.shopping.ui.OrderWebActivity;

import backend.Purchases;

/** Test code only sets the payment stand-in paid: then the order page opens the bought course. */
@RunWith(RobolectricTestRunner.class)
public class PaidOrderTest {

	@Rule
	public StandIn standIn = new StandIn();

	@After
	public void unpaid() {
		PaymentStandIn.paid = false;
	}

	@Test
	public void paidAccountPaymentOpensTheCourseOnlyOnceTheServerHasIt() throws Exception {
		String uid = ShopRoute.logIn("qianba");
		PaymentStandIn.paid = true;
		OrderWebActivity order = ShopRoute.orderPage("med11010000");
		OrderWebActivity.JsBridge page = order.new JsBridge();

		// the provider says paid but the server has no such payment: the order stays unpaid
		page.startAccountPay();
		StandIn.await(() -> order.getString(R.string.buy_pay_error).equals(ShadowToast.getTextOfLatestToast()));

		Purchases.buy(uid, "1101");
		page.startAccountPay();
		assertTrue(ShopRoute.wentHome(order));
	}

	@Test
	public void huabeiPageOpensTheHomeTabOnlyWhenAlipayTakesTheSignedOrder() throws Exception {
		// unreached in the app (OrderActivity never shows its button): opened with the extra its code reads
		ShopRoute.logIn("fengshi");
		ShopRoute.orderPage("med11010000");
		AliFQPayWebActivity huabei = ShopRoute.start(new Intent(RuntimeEnvironment.getApplication(),
				AliFQPayWebActivity.class).putExtra("orderMoneyStr", "680.00"));
		String url = shadowOf((WebView) huabei.findViewById(R.id.base_web_wenView)).getLastLoadedUrl();
		assertTrue(HttpFetcher.fetch(url).contains("3期，每期￥226.67"));

		huabei.new JavaScriptInterface().huabeiPayFinished("3");
		StandIn.await(() -> huabei.getString(R.string.buy_pay_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(huabei.isFinishing());

		PaymentStandIn.paid = true;
		huabei.new JavaScriptInterface().huabeiPayFinished("3");
		assertTrue(ShopRoute.wentHome(huabei));
		assertTrue(huabei.isFinishing());
	}
}
