/*
 * Links a FixedIndicatorView and a ViewPager both ways: a tab click moves the pager, and a page
 * change selects the matching tab. IndicatorPagerAdapter supplies both sides from one count and
 * wraps an internal FragmentPagerAdapter that delegates to it.
 */
package com.obdera.medfy.phone.app.indicator.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 把标签栏和ViewPager联动: 点标签翻页，翻页选中标签
 */
public class IndicatorPagerHelper {

	/**
	 * 每页一个Fragment，每个标签一个View
	 */
	public static abstract class IndicatorPagerAdapter {
		private final FragmentPagerAdapter pagerAdapter;

		public IndicatorPagerAdapter(FragmentManager fragmentManager) {
			// getItem and getCount forward to the outer abstract methods, so the pager and the tab
			// strip share one count.
			pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
				@Override
				public Fragment getItem(int position) {
					return getFragmentForPage(position);
				}

				@Override
				public int getCount() {
					return IndicatorPagerAdapter.this.getCount();
				}
			};
		}

		public abstract int getCount();

		public abstract View getViewForTab(int position, View convertView, ViewGroup container);

		public abstract Fragment getFragmentForPage(int position);
	}

	private final FixedIndicatorView indicatorView;
	private final ViewPager viewPager;

	public IndicatorPagerHelper(FixedIndicatorView indicatorView, ViewPager viewPager) {
		this.indicatorView = indicatorView;
		this.viewPager = viewPager;
		indicatorView.setOnItemSelectListener(new FixedIndicatorView.OnItemSelectListener() {
			@Override
			public void onItemSelected(int position) {
				// false jumps straight to the page without the smooth scroll.
				IndicatorPagerHelper.this.viewPager.setCurrentItem(position, false);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				IndicatorPagerHelper.this.indicatorView.setCurrentItem(position);
			}
		});
	}

	public void setAdapter(IndicatorPagerAdapter adapter) {
		// Every tab view is built once, up front, with no view to reuse and the strip as
		// container.
		View[] tabs = new View[adapter.getCount()];
		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = adapter.getViewForTab(i, null, indicatorView);
		}
		indicatorView.setTabs(tabs);
		viewPager.setAdapter(adapter.pagerAdapter);
		// Runs after the pager gets its adapter, so the strip shows the pager's current page
		// rather than the index setTabs clamped.
		indicatorView.setCurrentItem(viewPager.getCurrentItem());
	}
}
