/*
 * Tests the app's start paths through Shell against the StandIn rule: a guest start, an automatic
 * login, a device the account is not bound to, the first-start guide, and an offline start limited
 * by the stored allowance. Each test builds its state first, through Shell.login, preferences,
 * Settings or the connectivity shadow, then calls Shell.start and checks the screen it returns.
 * PageExtra's static login and buy flags are read as the result and carry over between tests.
 * Shell.exit runs after every test. guideThroughToItsLastButton drives the guide for the two guide
 * tests and hands it to Shell.next, which reports where the guide went.
 */
package com.obdera.medfy.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.obdera.cdel.datamanager.CdelDataService;
import com.obdera.frame.StandIn;
import com.obdera.frame.extra.AppPreferences;
import com.obdera.medfy.phone.Launcher;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.Shell;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.service.SyncService;
import com.obdera.medfy.phone.app.util.AreaInfoLoader;
import com.obdera.medfy.phone.course.db.CourseTimeHelper;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.personal.PersonalRoute;

/** The program's start: ModelApplication, then SplashActivity's routes against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public StandIn standIn = new StandIn();

	@After
	public void exit() {
		// Runs after every test, failed ones included, because JUnit always calls @After methods.
		Shell.exit();
	}

	/**
	 * The Robolectric application whose shadow records the services and activities the app starts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void guestStartReachesTheTabsWithWhatTheStandInServes() throws Exception {
		// No Shell.login has run, so this start is a guest's: the tabs open while isLogin stays
		// false.
		assertTrue(Shell.start() instanceof TabMainActivity);
		assertFalse(PageExtra.isLogin());
		// the splash fetched the private key; the shell fetched the areas
		assertEquals("YOUR_PERSONAL_KEY3", MedfyPreferences.getInstance().getPrivateKey());
		assertFalse(AreaInfoLoader.areaInfoCache.isEmpty());
		Set<String> services = new HashSet<String>();
		// Each getNextStartedService call removes one intent from the shadow's queue, so the loop
		// ends at null once the queue is empty. The set ignores the order and any repeats.
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;) {
			services.add(s.getComponent().getClassName());
		}
		// The set is the failure message, so a failed check shows which services did start.
		assertTrue(services.toString(), services.contains(SyncService.class.getName())
				&& services.contains(CdelDataService.class.getName()));
	}

	@Test
	public void autoLoginSignsInAUserTheStandInHolds() throws Exception {
		String uid = Shell.login("lihua", "secret1");
		// only a login the stand-in accepts fetches the offline allowance again
		AppPreferences.getInstance().setLong("offline_use_time", 1);
		assertTrue(Shell.start() instanceof TabMainActivity);
		assertTrue(PageExtra.isLogin());
		assertEquals(uid, PageExtra.getUid());
		// Waits for the background fetch to finish, because the preference is written
		// asynchronously.
		StandIn.settle();
		// The default of -1 keeps a missing key from passing as a stored value.
		assertEquals(4320, AppPreferences.getInstance().getLong("offline_use_time", -1));
	}

	@Test
	public void aDeviceTheAccountIsNotBoundToIsSentToLogin() throws Exception {
		Shell.login("lihua", "secret1");
		// Shell.login ran under the default ANDROID_ID, so this new value makes the start's device
		// check fail.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "another-phone");
		assertTrue(Shell.start() instanceof LoginActivity);
		assertFalse(PageExtra.isLogin());
		assertEquals("您已更换常用设备", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guideOfTheFirstStartRecordsTheBoughtSubjectsAndOpensTheTabs() throws Exception {
		String uid = Shell.login("lihua", "secret1");
		PersonalRoute.buy(uid, "1101");
		PageExtra.setBuy(false);
		GuideActivity guide = guideThroughToItsLastButton();
		// Shell.next gives the intent the guide's button started. For a logged-in user, that
		// intent is the tabs.
		assertEquals(TabMainActivity.class.getName(), Shell.next(guide).getComponent().getClassName());
		assertTrue(PageExtra.isBuy());
		// The recorded subjects are exactly the one bought: 1101 and nothing else.
		assertEquals(List.of("1101"), CourseTimeHelper.getSelectedSubjects(uid));
	}

	@Test
	public void guideLeadsALoggedOutUserBackToTheScreenThatOpenedIt() throws Exception {
		PageExtra.setLogin(false); // PageExtra's fields outlive the other tests of this class
		GuideActivity guide = guideThroughToItsLastButton();
		// With login false, the same button leads back to the splash instead of the tabs.
		assertEquals(SplashActivity.class.getName(), Shell.next(guide).getComponent().getClassName());
	}

	/** The guide a first start opens, shown only once, with its last page's button tapped. */
	private GuideActivity guideThroughToItsLastButton() throws Exception {
		shadowOf(app).clearNextStartedActivities(); // those of the login before
		// the first start stays on the guide: the splash's 3-second timer opens nothing over it
		GuideActivity guide = (GuideActivity) Launcher.run(app.getPackageManager()
				.getLaunchIntentForPackage(app.getPackageName()));
		// The launch itself clears the show-guide flag, so a second launch would skip the guide.
		assertFalse(MedfyPreferences.getInstance().isShowGuide());

		ViewPager pager = guide.findViewById(R.id.guide_viewpager);
		// Page index 3 is the fourth page, and it is the one whose button is visible.
		pager.setCurrentItem(3);
		// Clears what paging started, so only the button tap's activity stays queued for
		// Shell.next.
		shadowOf(app).clearNextStartedActivities();
		// Every page child is checked, but only a visible button is clicked. Because of that, the
		// test does not depend on which child index the pager gives the last page.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = ((ViewGroup) pager.getChildAt(i)).getChildAt(1); // only the last page shows it
			if (button.getVisibility() == View.VISIBLE) {
				button.performClick();
			}
		}
		return guide;
	}

	@Test
	public void offlineStartHonoursTheOfflineAllowance() throws Exception {
		String uid = Shell.login("lihua", "secret1");
		StandIn.settle();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline to the app.
		shadowOf(cm).setActiveNetworkInfo(null);
		// With the allowance still left from the earlier login, an offline start signs the stored
		// user in.
		Activity screen = Shell.start();
		assertTrue(screen instanceof TabMainActivity);
		assertTrue(PageExtra.isLogin());
		assertEquals(uid, PageExtra.getUid());

		// An allowance of 0 means none is left, so the next offline start logs the user out and
		// opens the login screen.
		AppPreferences.getInstance().setLong("offline_use_time", 0);
		assertTrue(Shell.start() instanceof LoginActivity);
		assertFalse(PageExtra.isLogin());
		assertEquals("您的离线时长已用完，请联网后重新认证", ShadowToast.getTextOfLatestToast());
	}
}
