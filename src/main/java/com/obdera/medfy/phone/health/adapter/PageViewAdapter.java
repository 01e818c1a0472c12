/*
 * Pages a ViewPager through a fixed list of prebuilt views, each paired by index with an
 * OptionAdapter. Creating a page adds its view to the pager and refreshes the matching adapter,
 * and destroying it removes the view. Each view serves as its own page key, and page state is
 * neither saved nor restored.
 */
package com.obdera.medfy.phone.health.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PageViewAdapter extends PagerAdapter {
	private ArrayList<View> pageViews;
	/**
	 * Indexed like pageViews; it needs at least as many entries as there are pages or
	 * instantiateItem fails.
	 */
	private List<OptionAdapter> optionAdapters;
	
	public PageViewAdapter(ArrayList<View> dataList, List<OptionAdapter> optionAdapters) {
		pageViews = dataList;
		this.optionAdapters = optionAdapters;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, matching what instantiateItem returns.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(pageViews.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pageViews.get(position));
		// Refreshes the page's list adapter each time the page is recreated, so data changed while
		// it was off screen is shown.
		optionAdapters.get(position).notifyDataSetChanged();
		return pageViews.get(position);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		return;
	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved, which matches restoreState ignoring its input.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void finishUpdate(View container) {
	}
}
