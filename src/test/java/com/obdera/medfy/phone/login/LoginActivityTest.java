/*
 * Runs LoginActivity's login paths end to end. Accounts are registered through LoginSteps, the
 * form is filled and submitted, and the test then reads the next started activity, toasts,
 * PageExtra session state, preferences and the local User table. setUp fixes the device id and
 * stores a token before each test, so every login starts from a token already in place. Further
 * cases cover a binding to another device, a refused token, and the offline check against the User
 * table.
 */
package com.obdera.medfy.phone.login;

import static com.obdera.medfy.phone.login.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.webkit.WebView;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obdera.frame.StandIn;
import com.obdera.frame.crypto.CryptUtils;
import com.obdera.frame.db.DatabaseHelper;
import com.obdera.frame.extra.AppPreferences;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.Shell;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.CourseFirstActivity;
import com.obdera.medfy.phone.app.ui.TabMainActivity;
import com.obdera.medfy.phone.course.ui.ReportActivity;
import com.obdera.medfy.phone.shopping.ui.ShoppingActivity;

import backend.Backend;

/** LoginActivity's jobs against the stand-in: online, refused, device binding, token retry, offline. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Rule
	public StandIn standIn = new StandIn();

	@Before
	public void setUp() throws Exception {
		useDevice("device-a");
		// as the splash leaves it: a login built without a token fetches several at once, and one
		// arriving between the token and its time makes the login's pkey mismatch
		Shell.token();
	}

	private static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app sees no connection, which sends the next login to the
		// local password check.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void loginFromTheCourseTabOpensMainTabsAndKeepsTheUserEncrypted() throws Exception {
		// register returns the uid the backend assigned, and that uid is compared with the session
		// uid below.
		String uid = register("lihua", "secret1");
		Activity tab = Robolectric.buildActivity(CourseFirstActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CourseFirstActivity.class)).setup().get();
		tab.findViewById(R.id.tv_login).performClick();
		// The login screen is built from the intent the course tab started, so any extras that
		// intent set are kept.
		Activity login = Robolectric.buildActivity(LoginActivity.class, next(tab)).setup().get();

		submit(login, "lihua", "secret1");

		assertEquals(TabMainActivity.class.getName(), next(login).getComponent().getClassName());
		assertTrue(PageExtra.isLogin());
		assertFalse(PageExtra.getSid().isEmpty());
		// The session uid must be the one the account was registered with.
		assertEquals(uid, PageExtra.getUid());
		// the offline allowance comes from the stand-in
		StandIn.await(() -> AppPreferences.getInstance().getLong("offline_use_time", -1) == 4320);
		// the push token is reported again with the uid
		StandIn.await(() -> Backend.received("/analysisApi/uploadToken.shtm").stream().anyMatch(r -> uid.equals(r.get("userid"))));
		// the User table holds the password encrypted with the uid
		try (Cursor c = DatabaseHelper.getInstance().rawQuery("select UserName,UserPsw from User where _id = ?",
				new String[] { uid })) {
			// The row is looked up by uid, and moveToFirst fails the test if the login stored no
			// row.
			assertTrue(c.moveToFirst());
			assertEquals("lihua", c.getString(0));
			// The stored password differs from the plain one but decrypts back to it when the uid
			// is used as the key.
			assertNotEquals("secret1", c.getString(1));
			assertEquals("secret1", CryptUtils.decrypt(uid, c.getString(1)));
		}
	}

	@Test
	public void loginGoesWhereTheOpeningScreenAsked() throws Exception {
		register("lihua", "secret1");
		Context app = RuntimeEnvironment.getApplication();
		// the course tab's cart asks for the shop after login; a report link for the report
		Intent cart = new Intent(app, LoginActivity.class).putExtra("CLASS_EXTRA", ShoppingActivity.class);
		// Each intent names its destination by a different extra, and the loop checks both through
		// the same login steps.
		Intent report = new Intent(app, LoginActivity.class).putExtra("key_intent", "value_course_report");
		for (Intent intent : new Intent[] { cart, report }) {
			Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
			submit(login, "lihua", "secret1");
			assertEquals((intent == cart ? ShoppingActivity.class : ReportActivity.class).getName(),
					next(login).getComponent().getClassName());
			// settle lets the previous login's background work finish before the next login screen
			// is built.
			StandIn.settle();
		}
	}

	@Test
	public void wrongPasswordAndEmptyFieldsKeepTheForm() throws Exception {
		register("lihua", "secret1");
		Activity login = openLogin();

		// An empty password is caught on the form before any request, so its toast is read at once
		// without waiting.
		submit(login, "lihua", "");
		assertEquals(login.getString(R.string.login_input_password), toast());

		submit(login, "lihua", "wrong");
		// A wrong password is only known from the server's reply, so the test waits for the toast.
		StandIn.await(() -> login.getString(R.string.login_error_psw).equals(toast()));
		// Neither failure opens a screen, and the form stays in place.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void accountBoundToAnotherDeviceGoesToResetDeviceWhichReleasesIt() throws Exception {
		register("lihua", "secret1");
		// The first login binds the account to device-a.
		logIn("lihua", "secret1");
		// Changing the device id makes the next login come from a different device.
		useDevice("device-b");
		Activity login = openLogin();
		submit(login, "lihua", "secret1");

		Intent reset = next(login);
		assertEquals(ResetDeviceActivity.class.getName(), reset.getComponent().getClassName());
		assertEquals("lihua", reset.getStringExtra("userName"));
		Activity page = Robolectric.buildActivity(ResetDeviceActivity.class, reset).setup().get();
		WebView web = page.findViewById(R.id.base_web_wenView);
		String url = shadowOf(web).getLastLoadedUrl();
		// The reset page served for the loaded URL names the device the account is bound to.
		assertTrue(page(url, "").contains("device-a"));

		// the page's button releases the binding, then the page calls the bridge
		assertTrue(page(url, "&clear=1").contains("JavaScriptInterface.clearDeviceSucess()"));
		((ResetDeviceActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("JavaScriptInterface"))
				.clearDeviceSucess();
		// The bridge callback finishes the page and shows its toast.
		assertTrue(page.isFinishing());
		assertEquals("解除设备成功，请重新登录", toast());

		// A login from device-b now reaching the main tabs shows the binding was released.
		logIn("lihua", "secret1");
	}

	@Test
	public void refusedTokenIsFetchedAgainAndTheLoginRetried() throws Exception {
		register("lihua", "secret1");
		// A token the server refuses and a time of zero set up the retry case: the login must
		// fetch a new token and try again.
		AppPreferences.getInstance().setToken("stale");
		AppPreferences.getInstance().setLongTime("0");

		logIn("lihua", "secret1");

		// The refused token has been replaced, and a session was created.
		assertNotEquals("stale", AppPreferences.getInstance().getToken());
		assertFalse(PageExtra.getSid().isEmpty());
	}

	@Test
	public void offlineLoginChecksThePasswordInTheUserTable() throws Exception {
		register("lihua", "secret1");
		logIn("lihua", "secret1");
		goOffline();

		Activity login = openLogin();
		// With no network, a wrong password opens nothing.
		submit(login, "lihua", "wrong");
		assertNull(shadowOf(login).getNextStartedActivity());

		submit(login, "lihua", "secret1");
		// A local login shows its own success toast, then opens the main tabs just as an online
		// login does.
		assertEquals(login.getString(R.string.login_success_local), toast());
		assertEquals(TabMainActivity.class.getName(), next(login).getComponent().getClassName());

		// after an explicit logout the offline check is refused
		PageExtra.setLogin(false);
		Activity again = openLogin();
		submit(again, "lihua", "secret1");
		// After logout, even the right password is refused offline with the no-internet toast, and
		// the session stays logged out.
		assertEquals(again.getString(R.string.global_no_internet), toast());
		assertFalse(PageExtra.isLogin());
	}
}
