/*
 * Adapts an array to ListWheelAdapter through Arrays.asList, a fixed-size list backed by the
 * array, so later writes to array slots show up as item text.
 */
package com.obdera.medfy.phone.personal.widget.wheel;

import android.content.Context;

import java.util.Arrays;

/**
 * 数组数据的滚轮Adapter
 */
public class ArrayWheelAdapter<T> extends ListWheelAdapter<T> {

	/** 选中项下标 */
	protected int selectedIndex;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context, Arrays.asList(items));
	}
}
