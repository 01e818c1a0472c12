package com.obdera.medfy.phone.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.obdera.frame.StandIn;
import com.obdera.frame.StandIn.Reply;
import com.obdera.frame.analysis.TokenFetcher;
import com.obdera.frame.analysis.WatchDogThread;
import com.obdera.frame.db.DatabaseHelper;
import com.obdera.frame.extra.AppPreferences;
import com.obdera.frame.extra.RegisterRequest2;
import com.obdera.medfy.phone.Launcher;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.ModelApplication;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.login.entity.LocalUser;

/** The app shell's routes as the tests take them: start, log in, open a tab, read a screen. */
public class Shell {

	/**
	 * The program's start: the launcher intent, followed to the screen it reaches. As on a phone's
	 * next start, the token kept from the last run has timed out: the splash's auto-login is
	 * answered 101 and retried with a new token. (With a live token it would race the token fetch
	 * the splash starts beside it, and a login signed while that fetch stores its two values
	 * answers -19.) The guide was seen at the first start.
	 */
	public static Activity start() throws Exception {
		AppPreferences.getInstance().setLongTime("0");
		AppPreferences.getInstance().setBoolean("show_guide", false);
		return Launcher.run(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	/** A user registered on the stand-in, logged in through LoginActivity as a user does. */
	public static String login(String name, String password) throws Exception {
		exit();
		// DatabaseHelper outlives a test: forget the users of earlier tests, as a new install does
		DatabaseHelper.getInstance().execSQL("delete from User");
		Reply<ContentValues> reg = new Reply<ContentValues>();
		StandIn.send(new RegisterRequest2(RuntimeEnvironment.getApplication(), name, password, "", "13800000001",
				reg, reg), reg);
		token();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LocalUser user = new LocalUser();
		user.setUserName(name);
		user.setPassword(password);
		login.login(user);
		StandIn.await(() -> PageExtra.isLogin());
		StandIn.settle();
		return PageExtra.getUid();
	}

	/**
	 * The token the splash fetches before a login screen opens. (Without one, LoginRequest fetches
	 * it beside the login, and a retry signed while that fetch stores its two values answers -19.)
	 */
	public static void token() throws Exception {
		TokenFetcher.requestToken(RuntimeEnvironment.getApplication());
		StandIn.settle();
	}

	/**
	 * Ends the watchdogs that logins start, as the app does at exit: one left running from an
	 * earlier test would check this test's user and log it out.
	 */
	public static void exit() {
		((ModelApplication) RuntimeEnvironment.getApplication()).releaseAnalysis();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof WatchDogThread) {
				((WatchDogThread) thread).stopWatching();
			}
		}
	}

	/** The activity of a TabMainActivity tab, started from the Intent the shell gives it. */
	public static Activity tab(TabActivity host, int index) throws Exception {
		host.getTabHost().setCurrentTab(index);
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/** Waits for the activity to start another one and returns that Intent. */
	public static Intent next(Activity from) throws Exception {
		Intent[] next = new Intent[1];
		StandIn.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The visible texts of a screen, laid out on a tall window so that lists bind every row. */
	public static List<String> texts(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 6000);
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	/** Taps the text's nearest clickable view, as a finger on it would. */
	public static void click(Activity activity, String text) {
		texts(activity);
		View view = find(activity.getWindow().getDecorView(), text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
