/*
 * Supplies a wheel with the consecutive integers from minValue to maxValue, computed on demand by
 * a view-only list instead of being stored.
 */
package com.obdera.medfy.phone.personal.widget.wheel;

import android.content.Context;

import java.util.AbstractList;

/**
 * minValue到maxValue（含）的数字滚轮Adapter
 */
public class NumericWheelAdapter extends ListWheelAdapter<Integer> {

	public NumericWheelAdapter(Context context, final int minValue, final int maxValue) {
		super(context, new AbstractList<Integer>() {
			@Override
			public Integer get(int index) {
				return minValue + index;
			}

			@Override
			public int size() {
				// Clamped at zero, so maxValue below minValue gives an empty wheel; for 3 to 7 the
				// size is 5 and get(2) returns 5.
				return Math.max(0, maxValue - minValue + 1);
			}
		});
	}
}
