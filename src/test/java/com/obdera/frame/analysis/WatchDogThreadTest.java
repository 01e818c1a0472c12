/*
 * Runs WatchDogThread against Backend with the main looper's clock moved by hand. Each tick lets a
 * check fire and waits until that check's KickCheckRequest has finished. One process plays two
 * devices by switching the secure ANDROID_ID and restoring device-a's saved sid. The tests then
 * look for the kick or warning broadcast, the next screen started, or the offline quota in
 * AppPreferences.
 */
package com.obdera.frame.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.android.volley.RequestQueue;
import com.obdera.frame.StandIn;
import com.obdera.frame.StandIn.Reply;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.AppPreferences;
import com.obdera.frame.extra.ChangeMidRequest;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.extra.LoginRequest;
import com.obdera.frame.extra.RegisterRequest;
import com.obdera.medfy.phone.app.Shell;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.UserWarningWebActivity;
import com.obdera.medfy.phone.app.ui.widget.ExitDialog;
import com.obdera.medfy.phone.login.LoginActivity;

/**
 * The watchdog as LoginActivity starts it (two-minute period, first check after 30 s): single-device
 * login check, account warning check and the offline-use quota, and what the app does on their
 * broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchDogThreadTest {
	/**
	 * Broadcast actions the tests search for among the application's sent broadcasts.
	 */
	private static final String KICK = "android.intent.action.BRAOADCAST_ACTION_KICK";
	private static final String WARNING = "android.intent.action.BRAOADCAST_ACTION_WARNING";

	@Rule
	public StandIn standIn = new StandIn();

	private Application app;
	private WatchDogThread dog;
	/**
	 * Counts every request queued during the test; the offline test expects zero.
	 */
	private final AtomicInteger sent = new AtomicInteger();
	/**
	 * Counts only finished kick checks, which tick uses to know that its check was answered.
	 */
	private final AtomicInteger checksAnswered = new AtomicInteger();
	private String uid;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		BaseApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
				sent.incrementAndGet();
			} else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED
					&& request instanceof WatchDogThread.KickCheckRequest) {
				checksAnswered.incrementAndGet();
			}
		});
	}

	@After
	public void tearDown() {
		Shell.exit();
	}

	/**
	 * Switching the secure ANDROID_ID makes this one process act as a different device.
	 */
	private void useDevice(String mid) {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, mid);
	}

	/**
	 * Returns the code field of the login reply; a successful login gives "0" in these tests.
	 */
	private String login() throws Exception {
		Reply<ContentValues> reply = new Reply<ContentValues>();
		return StandIn.send(new LoginRequest(app, "lihua", "secret1", reply, reply), reply).getAsString("code");
	}

	/** A registered user, with a token, logged in on device-a. */
	private void loggedInOnDeviceA() throws Exception {
		// Keeps the uid from the register reply; the token fetch must finish before the login,
		// which is expected to return 0.
		useDevice("device-a");
		Reply<ContentValues> reg = new Reply<ContentValues>();
		uid = StandIn.send(new RegisterRequest(app, "1", "lihua", "secret1", "Li Hua", "13800000000", "1", reg, reg),
				reg).getAsString("uid");
		final boolean[] token = new boolean[1];
		new BaseTokenFetcher() {
			@Override
			public void onTokenReceived() {
				token[0] = true;
			}
		}.requestToken(app);
		StandIn.await(() -> token[0]);
		assertEquals("0", login());
	}

	/**
	 * Uses the two-minute period that LoginActivity sets; the first check still fires after 30
	 * seconds.
	 */
	private void startDog() {
		dog = new WatchDogThread();
		dog.setPeriod(120000L);
		dog.start();
	}

	/**
	 * Lets the clock reach the next check and waits until its reply has been handled (only the
	 * check's own reply counts: the app's other requests finish at any time).
	 */
	private void tick(long millis) throws Exception {
		// Read before the clock moves, so only a check answered after this tick ends the wait.
		final int before = checksAnswered.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		StandIn.await(() -> checksAnswered.get() > before);
	}

	/** The screen the app opens next. */
	private Intent next() throws Exception {
		Intent[] next = new Intent[1];
		// Assigns inside the lambda and loops until some activity has been started.
		StandIn.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	private Intent broadcast(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void loginOnASecondDeviceKicksTheFirst() throws Exception {
		useDevice("device-a");
		uid = Shell.login("lihua", "secret1"); // its LoginActivity starts the watchdog
		// Saves device-a's sid so it can be put back after device-b's login stores its own.
		String sidA = AppPreferences.getInstance().getString("sid", "");
		tick(30000);
		// A check while this device holds the session: no kick.
		assertEquals(null, broadcast(KICK));

		// The user releases device-a from device-b and logs in there (one process plays both
		// devices, so device-a's own sid is put back afterwards).
		useDevice("device-b");
		Reply<ContentValues> change = new Reply<ContentValues>();
		// Sent as device-b for this user, naming device-a as the device to release.
		StandIn.send(new ChangeMidRequest(app, uid, "device-a", change, change), change);
		assertEquals("0", login());
		useDevice("device-a");
		AppPreferences.getInstance().setString("sid", sidA);

		// Cleared so that next() returns the screen this check opens, not an earlier one.
		shadowOf(app).clearNextStartedActivities();
		tick(120000);
		// device-a is logged out, and its login screen tells why
		Intent login = next();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Building LoginActivity from that intent shows the ExitDialog whose message is checked.
		Robolectric.buildActivity(LoginActivity.class, login).setup();
		assertEquals("您的账号已在其它终端登录，当前终端即将下线。",
				((ExitDialog) ShadowDialog.getLatestDialog()).getViews().messageView.getText().toString());
		assertFalse(PageExtra.isLogin());
	}

	@Test
	public void refusedLoginElsewhereRaisesTheAccountWarning() throws Exception {
		loggedInOnDeviceA();
		String sidA = AppPreferences.getInstance().getString("sid", "");
		useDevice("device-b");
		// device-b's login is refused with code -12 while device-a holds the session.
		assertEquals("-12", login());
		useDevice("device-a");
		AppPreferences.getInstance().setString("sid", sidA);

		startDog();
		// The sign seed is taken from the PERSONAL_KEY3 config property.
		dog.setSignSeed(ConfigManager.getInstance().getProperty("PERSONAL_KEY3"));
		// The first check fires at 30 seconds, and three full periods follow before the warning
		// broadcast is awaited.
		tick(30000);
		tick(120000);
		tick(120000);
		tick(120000);
		StandIn.await(() -> broadcast(WARNING) != null);
		assertEquals(null, broadcast(KICK));
		Intent page = next();
		assertEquals(UserWarningWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(uid, page.getStringExtra("uid"));
	}

	@Test
	public void offlineTicksUseUpTheQuotaThenKick() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// The quota starts at 3 with no network; after the first check it reads 1, and after the
		// next it reads 0 and the kick is sent.
		AppPreferences.getInstance().setLong("offline_use_time", 3);
		startDog();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30000));
		StandIn.await(() -> AppPreferences.getInstance().getLong("offline_use_time", -1) == 1);
		assertEquals(null, broadcast(KICK));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120000));
		StandIn.await(() -> broadcast(KICK) != null);
		assertEquals(0, AppPreferences.getInstance().getLong("offline_use_time", -1));
		// No request was queued while offline.
		assertEquals(0, sent.get());
	}
}
