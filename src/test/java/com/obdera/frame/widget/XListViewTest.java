/*
 * Drives XListView with raw touch events. A 300-pixel pull, from y 100 to 400, must call onRefresh
 * once and leave the list refreshing. finishRefresh must then end that state and store a positive
 * time, and onLoadMore must never be called.
 */
package com.obdera.frame.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obdera.frame.extra.AppPreferences;

/** Pull-to-refresh as VideoActivity and RecordFragment use it. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	/**
	 * Sends one event straight to onTouchEvent at x 10, with its down time and event time both set
	 * to now. The event is recycled afterwards.
	 */
	private static void touch(XListView list, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		list.onTouchEvent(event);
		event.recycle();
	}

	@Test
	public void pullingDownRefreshesAndKeepsTheTime() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final XListView list = new XListView(activity);
		activity.setContentView(list);
		// Lets the work queued by setContentView run before any touch is sent.
		shadowOf(Looper.getMainLooper()).idle();
		// Index 0 counts onRefresh calls and index 1 counts onLoadMore calls.
		final int[] refreshes = new int[2];
		list.setRefreshListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				refreshes[0]++;
			}

			@Override
			public void onLoadMore() {
				refreshes[1]++;
			}
		}, "records");

		touch(list, MotionEvent.ACTION_DOWN, 100);
		touch(list, MotionEvent.ACTION_MOVE, 400);
		touch(list, MotionEvent.ACTION_UP, 400);
		assertEquals(1, refreshes[0]);
		assertTrue(list.getRefreshState());

		list.finishRefresh();
		assertTrue(!list.getRefreshState());
		// The key joins updated_at-, 1 and the name "records" given to setRefreshListener.
		assertTrue(AppPreferences.getInstance().getLong("updated_at-1records", -1) > 0);
		assertEquals(0, refreshes[1]);
	}
}
