package com.obdera.medfy.phone.health;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TabHost;

import org.robolectric.Robolectric;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.ui.TabMainActivity;
import com.obdera.medfy.phone.app.ui.widget.holder.TabHolder;
import com.obdera.medfy.phone.health.entity.SafeData;
import com.obdera.medfy.phone.health.ui.SafeProtectedActivity;

/** The health area's route: the 发现 tab of TabMainActivity, then the grid's tools. */
final class HealthRoute {

	private HealthRoute() {
	}

	/** Starts the main tabs and the 发现 tab's activity from the intent TabMainActivity gives it. */
	static SafeProtectedActivity discovery() throws Exception {
		TabHost host = Robolectric.buildActivity(TabMainActivity.class).setup().get().getTabHost();
		Intent tab = shadowOf(shadowOf(host).getSpecByTag(TabHolder.tabTitles[2])).getContentAsIntent();
		SafeProtectedActivity grid = Robolectric.buildActivity(SafeProtectedActivity.class, tab).setup().get();
		StandIn.settle();
		StandIn.await(() -> true);
		return grid;
	}

	/** Taps the grid item titled title and returns the intent it fires (null when none). */
	static Intent tap(SafeProtectedActivity grid, String title) {
		GridView view = (GridView) grid.findViewById(R.id.myGridView);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (title.equals(((SafeData) view.getAdapter().getItem(i)).getTitle())) {
				view.performItemClick(null, i, i);
				return shadowOf(grid).getNextStartedActivity();
			}
		}
		throw new AssertionError("no grid item " + title);
	}

	/**
	 * Creates and resumes the activity an intent names, without drawing it: spinners that turn
	 * until a page finishes would keep the looper busy for ever.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
		StandIn.settle();
		StandIn.await(() -> true);
		return activity;
	}
}
