/*
 * Makes page scrolls of a ViewPager run longer or shorter. The constructor swaps the pager's
 * private mScroller for a DurationScroller through reflection. setScrollDurationFactor then scales
 * every duration the pager passes to startScroll. If the reflection fails, the stack trace is
 * printed and the pager keeps its own scroller, so the factor has no effect.
 */
package com.obdera.medfy.phone.health.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page scrolls take setScrollDurationFactor times their usual time.
 */
public class MyViewPager extends ViewPager {

	private DurationScroller scroller;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new DurationScroller(context);
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setScrollDurationFactor(int factor) {
		scroller.factor = factor;
	}

	private static class DurationScroller extends Scroller {
		/**
		 * Quintic ease-out: f(t) = (t - 1)^5 + 1, so f(0) = 0, f(1) = 1 and f(0.5) = 0.96875; most
		 * of the distance is covered early.
		 */
		private static final Interpolator INTERPOLATOR = new Interpolator() {
			@Override
			public float getInterpolation(float t) {
				t -= 1.0f;
				return t * t * t * t * t + 1.0f;
			}
		};
		int factor = 1;

		DurationScroller(Context context) {
			super(context, INTERPOLATOR);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// For example, a 200 ms scroll with factor 3 runs for 600 ms; a factor of 0 gives a
			// zero-length scroll.
			super.startScroll(startX, startY, dx, dy, duration * factor);
		}
	}
}
