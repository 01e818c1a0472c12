/*
 * Lets a ViewPager cycle through a fixed set of views without end. It reports Integer.MAX_VALUE
 * pages and maps each position onto the list with a modulo. Because the same View objects serve
 * many positions, instantiateItem detaches a view from its current parent before adding it again.
 */
package com.obdera.medfy.phone.faq.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class ArticlePagerAdapter extends PagerAdapter {
	private ArrayList<View> views = new ArrayList<View>();

	public ArticlePagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void destroyItem(View container, int position, Object object) {

	}

	@Override
	public int getCount() {
		// For three views, positions 0, 3 and 6 all map to the first view.
		return Integer.MAX_VALUE;
	}

	public void setViews(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public Object instantiateItem(View container, int currentPosition) {
		// Remains null, and is returned as null, when the list is empty or the add throws, since
		// the exception is swallowed.
		View view = null;
		try {
			if (views != null && views.size() > 0) {
				if (views.get(currentPosition % views.size()).getParent() != null) {
					((ViewPager) views.get(currentPosition % views.size())
							.getParent()).removeView(views.get(currentPosition
							% views.size()));
				}
				((ViewPager) container).addView(
						views.get(currentPosition % views.size()), 0);
				view = views.get(currentPosition % views.size());
			}
		} catch (Exception e) {
		}

		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
