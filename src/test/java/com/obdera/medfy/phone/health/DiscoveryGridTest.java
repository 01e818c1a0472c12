package com.obdera.medfy.phone.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.health.entity.SafeData;
import com.obdera.medfy.phone.health.ui.SafeClickActivity;
import com.obdera.medfy.phone.health.ui.SafeProtectedActivity;

/** The 发现 grid: seeded tools plus the stand-in's discovery items; a server item opens its page. */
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
		assertEquals(9 + 4, titles.size());
		assertTrue(titles.contains("宝宝疫苗"));
		Intent page = HealthRoute.tap(grid, "宝宝疫苗");
		assertEquals(SafeClickActivity.class.getName(), page.getComponent().getClassName());
		SafeClickActivity web = HealthRoute.start(page);
		assertTrue(org.robolectric.Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.safe_webview))
				.getLastLoadedUrl().endsWith("/pages/vaccine.html"));
	}
}
