package com.obdera.medfy.phone.course;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TabHost;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.app.ui.TabMainActivity;
import com.obdera.medfy.phone.app.ui.widget.holder.TabHolder;
import com.obdera.medfy.phone.course.fragment.CourseFragment;
import com.obdera.medfy.phone.personal.PersonalRoute;

/** The course area's route: a logged-in user who holds a subject opens the 课堂 tab's 我的课程 page. */
public final class CourseRoute {

	private CourseRoute() {
	}

	/** Registers and logs in as the login screen does, then puts a "bought" row (only a test may). */
	/** Registers and logs in as the login screen does; then, as only a test may, a "bought" row. */
	public static String buyer(String name, String subjectId) throws Exception {
		String uid = PersonalRoute.logIn(name, "secret1");
		if (subjectId != null) {
			PersonalRoute.buy(uid, subjectId);
		}
		return uid;
	}

	/** The 课堂 tab started from the intent TabMainActivity gives it. */
	public static FragmentActivity courseTab() throws Exception {
		TabHost host = Robolectric.buildActivity(TabMainActivity.class).setup().get().getTabHost();
		return start(shadowOf(shadowOf(host).getSpecByTag(TabHolder.tabTitles[0])).getContentAsIntent());
	}

	/** The 我的课程 page (CourseFragment) the tab's pager holds. */
	public static CourseFragment myCourses(FragmentActivity tab) throws Exception {
		CourseFragment[] found = new CourseFragment[1];
		StandIn.await(() -> {
			for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
				if (f instanceof CourseFragment) {
					found[0] = (CourseFragment) f;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Waits for an activity of the given type to be started, skipping the others started before it. */
	public static Intent next(Class<? extends Activity> type) throws Exception {
		Intent[] found = new Intent[1];
		StandIn.await(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The phone is on wifi (Robolectric's default network is mobile data). */
	public static void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		StandIn.settle();
		StandIn.await(() -> true);
		return activity;
	}
}
