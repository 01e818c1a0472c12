/*
 * Reaches OtherSettingActivity from 设置 and taps its rows by label: the FAQ and feedback pages, the
 * form that the feedback page opens, clearing the cache, and the version check. tapRow climbs from
 * a label to its clickable row and taps it with the throttle reset. The network tests swap the
 * shadow ConnectivityManager's active network to reach the version check and the offline feedback
 * page.
 */
package com.obdera.medfy.phone.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.obdera.frame.StandIn;
import com.obdera.frame.update.UpdateDialog;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.personal.PersonalRoute;

/** OtherSettingActivity (设置 → 其它设置): the FAQ page, the feedback page and the form it opens, clearing the cache, the version check. */
@RunWith(RobolectricTestRunner.class)
public class OtherSettingActivityTest {
	@Rule
	public StandIn standIn = new StandIn();

	private static OtherSettingActivity open() throws Exception {
		SettingMainActivity settings = PersonalRoute.settings();
		settings.findViewById(R.id.other_setting).performClick();
		// PersonalRoute.next starts whatever the click on other_setting launched, and settles it.
		return PersonalRoute.next(settings);
	}

	private static void tapRow(OtherSettingActivity other, String label) {
		// row() climbs from the label to the first ancestor with a click listener, and tap()
		// zeroes ClickThrottle, so taps made in quick succession are not dropped.
		PersonalRoute.tap(PersonalRoute.row(other.getWindow().getDecorView(), label));
	}

	@Test
	public void faqFeedbackAndCacheRowsDoTheirWork() throws Exception {
		OtherSettingActivity other = open();
		tapRow(other, "常见问题");
		// 常见问题 opens AboutActivity here, which loads the same flow page that the question screen
		// shows.
		AboutActivity faq = PersonalRoute.next(other);
		assertEquals("常见问题", ((android.widget.TextView) faq.findViewById(R.id.titlebarTextView)).getText().toString());
		assertTrue(PersonalRoute.page(faq).contains("流量说明"));

		tapRow(other, "意见反馈");
		FeedbackWebActivity feedback = PersonalRoute.next(other);
		assertTrue(PersonalRoute.page(feedback).contains("还没有反馈意见"));
		// tap clears the started intents first, so the next one can only be what 反馈新意见 started.
		PersonalRoute.tap(PersonalRoute.text(feedback.getWindow().getDecorView(), "反馈新意见"));
		assertEquals(FeedbackActivity.class.getName(),
				shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());

		tapRow(other, "清除缓存");
		// Clearing the cache shows the same success toast as the help centre does.
		assertNotNull(PersonalRoute.text(ShadowToast.getLatestToast().getView(), other.getString(R.string.setting_clear_cache_success)));
	}

	@Test
	public void versionRowChecksForANewVersion() throws Exception {
		OtherSettingActivity other = open();
		StandIn.await(() -> updateDialogs() == 1); // the prompt of the start
		// a phone's network has a name (the host's has none)
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		// The network is set on the activity's ConnectivityManager, so the version check finds a
		// connected Wi-Fi network.
		shadowOf((ConnectivityManager) other.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		tapRow(other, "检查新版本");
		StandIn.await(() -> updateDialogs() == 2);
	}

	private static long updateDialogs() {
		// Counts every UpdateDialog that Robolectric recorded as shown in this test, including
		// ones already dismissed.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog).count();
	}

	@Test
	public void feedbackPageOpenedOfflineShowsThePageOnRetry() throws Exception {
		OtherSettingActivity other = open();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the same connection can be restored for the retry.
		NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		tapRow(other, "意见反馈");
		FeedbackWebActivity feedback = PersonalRoute.next(other);
		View root = feedback.getWindow().getDecorView();
		// With no active network, the feedback page builds no WebView at all.
		assertNull(PersonalRoute.web(root));

		shadowOf(cm).setActiveNetworkInfo(connected);
		// The 重试 row, found by its label, reloads the page once the network is back; only then
		// does a WebView appear.
		PersonalRoute.row(root, "重试").performClick();
		assertNotNull(PersonalRoute.web(root));
		assertTrue(PersonalRoute.page(feedback).contains("意见反馈"));
	}
}
