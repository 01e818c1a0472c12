package com.obdera.medfy.phone.shopping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.obdera.frame.StandIn;
import com.obdera.frame.StandIn.Reply;
import com.obdera.frame.extra.RegisterRequest;
import com.obdera.frame.utils.ScreenUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.login.entity.LocalUser;
import com.obdera.medfy.phone.personal.widget.ClickThrottle;

/** The shopping area's routes: a user of the stand-in logged in on LoginActivity, and the screens intents open. */
public final class ShopRoute {

	private ShopRoute() {
	}

	/** Registers name on the stand-in and logs in with it as the login screen does; returns the uid. */
	public static String logIn(String name) throws Exception {
		Reply<ContentValues> reply = new Reply<ContentValues>();
		StandIn.send(new RegisterRequest(RuntimeEnvironment.getApplication(), "1", name, "pw" + name, "Li Hua",
				"13800000000", "1", reply, reply), reply);
		LocalUser user = new LocalUser();
		user.setUserName(name);
		user.setPassword("pw" + name);
		Robolectric.buildActivity(LoginActivity.class).setup().get().login(user);
		StandIn.await(() -> PageExtra.isLogin());
		StandIn.settle();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the screens the login opens are not this area's route
		}
		return PageExtra.getUid();
	}

	/** Starts and resumes the activity an intent names, and lets its requests finish. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		StandIn.settle();
		return activity;
	}

	/** Taps a view as a user does, long after the previous tap (shopping screens drop taps close together). */
	public static void tap(android.view.View view) {
		ClickThrottle.lastClickTime = 0;
		ScreenUtils.lastClickTime = 0;
		view.performClick();
	}

	/** Waits for the next activity that the app starts (from any context) and returns its intent. */
	public static Intent next(Activity from) throws Exception {
		Intent[] found = new Intent[1];
		StandIn.await(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // delayed steps
			found[0] = shadowOf(from).getNextStartedActivity();
			if (found[0] == null) {
				found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			return found[0] != null;
		});
		return found[0];
	}
}
