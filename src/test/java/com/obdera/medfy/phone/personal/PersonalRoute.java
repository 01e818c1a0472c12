package com.obdera.medfy.phone.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.obdera.frame.StandIn;
import com.obdera.frame.StandIn.Reply;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.extra.RegisterRequest;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.Shell;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.TabMainActivity;
import com.obdera.medfy.phone.app.ui.widget.holder.TabHolder;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.login.entity.LocalUser;
import com.obdera.medfy.phone.personal.ui.PersonalActivity;
import com.obdera.medfy.phone.personal.ui.SettingMainActivity;
import com.obdera.medfy.phone.shopping.network.HttpFetcher;
import com.obdera.medfy.phone.personal.widget.ClickThrottle;

import backend.Backend;

/** The personal area's route: a user registered on the stand-in logs in on LoginActivity, then the Me tab. */
public final class PersonalRoute {

	private PersonalRoute() {
	}

	/** Registers name on the stand-in and logs in with it as the login screen does; returns the uid. */
	public static String logIn(String name, String password) throws Exception {
		device();
		Reply<ContentValues> reply = new Reply<ContentValues>();
		StandIn.send(new RegisterRequest(RuntimeEnvironment.getApplication(), "1", name, password, "Li Hua",
				"13800000000", "1", reply, reply), reply);
		Shell.token(); // as the splash leaves it: a token stored before the login is built
		LocalUser user = new LocalUser();
		user.setUserName(name);
		user.setPassword(password);
		Robolectric.buildActivity(LoginActivity.class).setup().get().login(user);
		StandIn.await(() -> PageExtra.isLogin());
		StandIn.settle();
		return PageExtra.getUid();
	}

	/** Calls a method of the stand-in's store (package-private there). */
	public static Object store(String method, Class<?>[] types, Object... args) throws Exception {
		Field field = Backend.class.getDeclaredField("store");
		field.setAccessible(true);
		Object store = field.get(null);
		Method m = store.getClass().getDeclaredMethod(method, types);
		m.setAccessible(true);
		return m.invoke(store, args);
	}

	/** Puts a "bought" row (uid|subject) into the stand-in's store, as only a test may. */
	public static void buy(String uid, String subjectId) throws Exception {
		Map<String, String> row = new HashMap<String, String>();
		row.put("uid", uid);
		row.put("eduSubjectID", subjectId);
		store("put", new Class<?>[] { String.class, String.class, Map.class }, "bought", uid + "|" + subjectId, row);
	}

	/** The stand-in's record of a user: field of its User (sid, password, mobile, realname, ...). */
	public static String user(String uid, String field) throws Exception {
		Object user = store("byUid", new Class<?>[] { String.class }, uid);
		Field f = user.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return (String) f.get(user);
	}

	/** The stand-in's path for a config key. */
	public static String path(String key) {
		return URI.create(ConfigManager.getInstance().getProperty("courseapi")
				+ ConfigManager.getInstance().getProperty(key)).getPath();
	}

	/** Gives the phone its device id, as every phone has. */
	static void device() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"device-a");
	}

	/** Starts the main tabs and the Me tab's activity from the intent TabMainActivity gives it. */
	public static PersonalActivity meTab() throws Exception {
		device();
		TabHost host = Robolectric.buildActivity(TabMainActivity.class).setup().get().getTabHost();
		Intent tab = shadowOf(shadowOf(host).getSpecByTag(TabHolder.tabTitles[3])).getContentAsIntent();
		return start(tab);
	}

	/** Opens 设置 (SettingMainActivity) from the Me tab. */
	public static SettingMainActivity settings() throws Exception {
		PersonalActivity me = meTab();
		tap(me.findViewById(R.id.ll_sz));
		return next(me);
	}

	/** Starts the activity that activity started last. */
	public static <T extends Activity> T next(Activity activity) throws Exception {
		return start(shadowOf(activity).getNextStartedActivity());
	}

	/** Taps a view as a user does, long after the previous tap (ClickThrottle drops taps under 800 ms apart). */
	public static void tap(View view) {
		ClickThrottle.lastClickTime = 0;
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		view.performClick();
	}

	/** The shown view whose text is text, under root, or null. */
	public static TextView text(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first WebView under root, or null. */
	public static WebView web(View root) {
		if (root instanceof WebView) {
			return (WebView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			WebView found = web(((ViewGroup) root).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Fetches, as the WebView would, the page the activity's WebView loaded last. */
	public static String page(Activity activity) throws Exception {
		WebView web = web(activity.getWindow().getDecorView());
		StandIn.await(() -> shadowOf(web).getLastLoadedUrl() != null);
		return HttpFetcher.fetch(shadowOf(web).getLastLoadedUrl());
	}

	/** The clickable row that holds the label text, under root. */
	public static View row(View root, String label) {
		View view = text(root, label);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Starts and resumes the activity an intent names, and lets its requests finish. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		StandIn.settle();
		StandIn.await(() -> true);
		return activity;
	}
}
