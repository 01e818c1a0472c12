/*
 * Checks the 发现 grid and one of its server items. The first test reads the grid's titles, taps
 * 宝宝疫苗, and follows the intent into SafeClickActivity. There it completes the page load by hand
 * and opens the share popup. The second test takes the network away so that a refresh shows the
 * retry layout, then restores it so that retrying hides that layout.
 */
package com.obdera.medfy.phone.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.health.entity.SafeData;
import com.obdera.medfy.phone.health.ui.SafeClickActivity;
import com.obdera.medfy.phone.health.ui.SafeProtectedActivity;
import com.obdera.medfy.phone.health.view.HealthSharePopupWindow;

/** The 发现 grid: seeded tools plus the stand-in's discovery items; a server item opens its page, to share or retry. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryGridTest {

	@Rule
	public StandIn standIn = new StandIn();

	/** The titles of the grid's items, in order. */
	static List<String> titles(SafeProtectedActivity grid) {
		GridView view = (GridView) grid.findViewById(R.id.myGridView);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			titles.add(((SafeData) view.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	@Test
	public void gridShowsToolsAndServerItems() throws Exception {
		ShadowView.setUseRealViewAnimations(true); // the page's loading spinner turns until it loads
		SafeProtectedActivity grid = HealthRoute.discovery();
		List<String> titles = titles(grid);
		assertEquals("健康测试", titles.get(0));
		// The count covers every adapter item, tools and server items together.
		assertEquals(9 + 4, titles.size());
		assertTrue(titles.contains("宝宝疫苗"));
		Intent page = HealthRoute.tap(grid, "宝宝疫苗");
		assertEquals(SafeClickActivity.class.getName(), page.getComponent().getClassName());
		SafeClickActivity web = HealthRoute.start(page);
		WebView view = (WebView) web.findViewById(R.id.safe_webview);
		// Only the path suffix is checked, so any host passes.
		assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("/pages/vaccine.html"));
		// Robolectric's WebView never finishes a load itself, so the test calls the client's
		// onPageFinished. That call is what hides ll_progress.
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		assertEquals(View.GONE, web.findViewById(R.id.ll_progress).getVisibility());

		web.findViewById(R.id.actionButton).performClick(); // 分享
		// The popup is found by its type through the application's shadow.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof HealthSharePopupWindow);
	}

	@Test
	public void pageOfferedForRetryWithoutNetwork() throws Exception {
		ShadowView.setUseRealViewAnimations(true);
		SafeClickActivity web = HealthRoute.start(HealthRoute.tap(HealthRoute.discovery(), "宝宝疫苗"));
		ConnectivityManager net = (ConnectivityManager) web.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept, so that the same network can be restored for the retry.
		NetworkInfo online = net.getActiveNetworkInfo();
		// A null active network makes the page treat the device as offline.
		shadowOf(net).setActiveNetworkInfo(null);
		web.findViewById(R.id.titleTextView).performClick(); // 刷新
		assertEquals(View.VISIBLE, web.findViewById(R.id.try_layout).getVisibility());
		shadowOf(net).setActiveNetworkInfo(online);
		web.findViewById(R.id.tryBtn).performClick();
		// With the network back, the retry reloads the page and hides the retry layout again.
		assertEquals(View.GONE, web.findViewById(R.id.try_layout).getVisibility());
	}
}
