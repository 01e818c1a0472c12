/*
 * Checks the base screen classes through small subclasses defined here. It covers the order in
 * which BaseActivity and BaseFragmentActivity call their init hooks and the time stored when a
 * screen pauses. It also checks the launch record and delayed finish of BaseSplashActivity. For
 * BaseWebActivity, it checks how the page loads, how links are routed and the error view shown
 * when offline. Robolectric builds each activity, and the main looper's clock is moved by hand for
 * timed steps.
 */
package com.obdera.frame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.obdera.frame.extra.AppPreferenceUtil;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.medfy.phone.R;

/** The base screens: the hooks their subclasses fill, the splash timer and the web shell. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivitiesTest {

	/**
	 * Each hook appends its name, so the list shows the order in which BaseActivity calls them
	 * during setup.
	 */
	public static class Screen extends BaseActivity {
		final List<String> calls = new ArrayList<String>();

		@Override
		protected void initContentView() {
			calls.add("contentView");
		}

		@Override
		protected void initData() {
			calls.add("data");
		}

		@Override
		protected void initViews() {
			calls.add("views");
		}

		@Override
		protected void initListeners() {
			calls.add("listeners");
		}

		@Override
		protected void initEvents() {
			calls.add("events");
		}
	}

	public static class FragmentScreen extends BaseFragmentActivity {
		final List<String> calls = new ArrayList<String>();

		@Override
		protected void initWindow() {
			calls.add("window");
		}

		@Override
		protected void initData() {
			// Records whether the inherited context field already points at this activity when
			// initData runs; the test expects true.
			calls.add("data:" + (context == this));
		}

		@Override
		protected void initViews() {
			calls.add("views");
		}

		@Override
		protected void initListeners() {
			calls.add("listeners");
		}

		@Override
		protected void initOthers() {
			calls.add("others");
		}
	}

	/**
	 * Hooks are left empty so the splash runs its timer without building any view.
	 */
	public static class Splash extends BaseSplashActivity {
		boolean finished;

		@Override
		protected void initContentView() {
		}

		@Override
		protected void initViews() {
		}

		@Override
		protected void initListeners() {
		}

		@Override
		protected void initEvents() {
		}

		@Override
		protected void onSplashFinished() {
			finished = true;
		}
	}

	public static class Web extends BaseWebActivity {
		final List<String> followed = new ArrayList<String>();

		@Override
		public String getWebUrl() {
			// Fixed loopback address; the tests compare it with the URL the WebView last loaded.
			return "http://127.0.0.1:18090/mobilewap/wap/protocol.shtm";
		}

		@Override
		public void prepareWebView() {
		}

		@Override
		public void onUrlLoading(WebView view, String url) {
			followed.add(url);
		}
	}

	@Test
	public void hooksRunInOrderAndScreenTimeIsAdded() throws Exception {
		ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
		assertEquals("[contentView, data, views, listeners, events]", controller.get().calls.toString());

		// Real time passes here, not looper time; after just over a second, the pause is expected
		// to leave 1 as the app start time.
		Thread.sleep(1100);
		controller.pause();
		assertEquals(1, AppPreferenceUtil.getAppStartTime());
	}

	@Test
	public void fragmentScreenHooksRunInOrder() {
		FragmentScreen screen = Robolectric.buildActivity(FragmentScreen.class).setup().get();
		assertEquals("[window, data:true, views, listeners, others]", screen.calls.toString());
	}

	@Test
	public void splashRecordsTheLaunchAndFinishesAfterItsDelay() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertTrue(AppPreferenceUtil.getAppRun().startsWith(DeviceUtils2.getDeviceMark(splash) + "#"));
		assertTrue(!splash.finished);

		// Advances the main looper by exactly the splash delay, which is enough for
		// onSplashFinished to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BaseSplashActivity.adDisplayTime));
		assertTrue(splash.finished);
	}

	@Test
	public void webShellLoadsItsPageAndPassesLinksOn() {
		Web web = Robolectric.buildActivity(Web.class).setup().get();
		assertEquals(web.getWebUrl(), shadowOf(web.webView).getLastLoadedUrl());

		// The http link is handed to onUrlLoading, while the tel link is not; instead it starts an
		// activity carrying that URI.
		shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "http://127.0.0.1:18090/next");
		shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "tel:10086");
		assertEquals("[http://127.0.0.1:18090/next]", web.followed.toString());
		assertEquals("tel:10086", shadowOf(web).getNextStartedActivity().getDataString());
	}

	@Test
	public void webShellShowsTheErrorViewOfflineAndRetries() {
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored before the retry.
		NetworkInfo connected = cm.getActiveNetworkInfo();
		// There is no active network before the activity is built, so it starts in the offline
		// state.
		shadowOf(cm).setActiveNetworkInfo(null);
		Web web = Robolectric.buildActivity(Web.class).setup().get();
		assertEquals(View.VISIBLE, web.findViewById(R.id.web_error_layout).getVisibility());
		assertEquals(View.GONE, web.webView.getVisibility());
		assertEquals(null, shadowOf(web.webView).getLastLoadedUrl());

		shadowOf(cm).setActiveNetworkInfo(connected);
		// With the network back, the retry button loads the page and hides the error layout.
		web.findViewById(R.id.web_error_retry).performClick();
		assertEquals(web.getWebUrl(), shadowOf(web.webView).getLastLoadedUrl());
		assertEquals(View.GONE, web.findViewById(R.id.web_error_layout).getVisibility());
	}
}
