/*
 * Plain ViewPager subclass whose constructors only pass through; the one taking context and
 * attributes is the form that layout inflation calls.
 */
package com.obdera.medfy.phone.app.indicator.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 标签页使用的ViewPager
 */
public class SViewPager extends ViewPager {

	public SViewPager(Context context) {
		super(context);
	}

	public SViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
