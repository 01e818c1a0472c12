package com.obdera.medfy.phone.shopping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.obdera.frame.StandIn;
import com.obdera.frame.StandIn.Reply;
import com.obdera.frame.extra.RegisterRequest;
import com.obdera.frame.utils.ScreenUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.Shell;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.TabMainActivity;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.login.entity.LocalUser;
import com.obdera.medfy.phone.personal.widget.ClickThrottle;
import com.obdera.medfy.phone.shopping.network.HttpFetcher;
import com.obdera.medfy.phone.shopping.ui.OrderWebActivity;

/** The shopping area's routes: a user of the stand-in logged in on LoginActivity, and the screens intents open. */
public final class ShopRoute {

	private ShopRoute() {
	}

	/** Registers name on the stand-in and logs in with it as the login screen does; returns the uid. */
	public static String logIn(String name) throws Exception {
		Reply<ContentValues> reply = new Reply<ContentValues>();
		StandIn.send(new RegisterRequest(RuntimeEnvironment.getApplication(), "1", name, "pw" + name, "Li Hua",
				"13800000000", "1", reply, reply), reply);
		Shell.token(); // as the splash leaves it: a token stored before the login is built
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

	/** The order page for the courses, and its page fetched as the WebView would, which makes the order on the stand-in. */
	public static OrderWebActivity orderPage(String courses) throws Exception {
		OrderWebActivity order = start(new Intent(RuntimeEnvironment.getApplication(),
				OrderWebActivity.class).putExtra("selectCourse", courses));
		HttpFetcher.fetch(shadowOf((WebView) order
				.findViewById(R.id.base_web_wenView)).getLastLoadedUrl());
		return order;
	}

	/** Whether the next screen the app starts is the home tab (TabMainActivity, tab 0), as a paid order opens it. */
	public static boolean wentHome(Activity from) throws Exception {
		Intent home = next(from);
		return TabMainActivity.class.getName().equals(home.getComponent().getClassName())
				&& home.getIntExtra("EXTRA_TAB_INDEX", -1) == 0;
	}

	/** The text of the latest toast, a plain one or one with a view of its own (ToastBuilder's). */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		View view = toast == null ? null : toast.getView();
		while (view instanceof ViewGroup) {
			view = ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1); // the text follows the icon
		}
		return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Taps a view as a user does, long after the previous tap (shopping screens drop taps close together). */
	public static void tap(View view) {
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
