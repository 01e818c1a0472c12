package com.obdera.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.ui.TabMainActivity;
import com.obdera.medfy.phone.shopping.ShopRoute;
import com.obdera.medfy.phone.shopping.network.HttpFetcher;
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

	private OrderWebActivity orderPage() throws Exception {
		OrderWebActivity order = ShopRoute.start(new Intent(RuntimeEnvironment.getApplication(),
				OrderWebActivity.class).putExtra("selectCourse", "med11010000"));
		// the WebView's part: fetch the page it loads, which makes the order on the stand-in
		HttpFetcher.fetch(shadowOf((android.webkit.WebView) order.findViewById(R.id.base_web_wenView)).getLastLoadedUrl());
		return order;
	}

	@Test
	public void paidAccountPaymentOpensTheCourseOnlyOnceTheServerHasIt() throws Exception {
		String uid = ShopRoute.logIn("qianba");
		PaymentStandIn.paid = true;
		OrderWebActivity order = orderPage();
		OrderWebActivity.JsBridge page = order.new JsBridge();

		// the provider says paid but the server has no such payment: the order stays unpaid
		page.startAccountPay();
		StandIn.await(() -> order.getString(R.string.buy_pay_error).equals(ShadowToast.getTextOfLatestToast()));

		Purchases.buy(uid, "1101");
		page.startAccountPay();
		Intent home = ShopRoute.next(order);
		assertEquals(TabMainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(0, home.getIntExtra("EXTRA_TAB_INDEX", -1));
	}
}
