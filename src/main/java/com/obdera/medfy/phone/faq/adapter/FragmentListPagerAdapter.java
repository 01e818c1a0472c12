/*
 * Pages through fragments built elsewhere and appended with addFragments, which ignores an empty
 * list. The constructor's id argument is not used. getItemPosition returns POSITION_NONE so the
 * pager refreshes its pages after the list grows. destroyItem is left empty, so this adapter does
 * not remove pages that leave the pager.
 */
package com.obdera.medfy.phone.faq.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {
	private final FragmentManager fragmentManager;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	public FragmentListPagerAdapter(FragmentManager fm, int id) {
		super(fm);
		fragmentManager = fm;
	}

	public void addFragments(ArrayList<Fragment> fragments) {
		if (fragments.size() > 0) {
			this.fragments.addAll(fragments);

		}

	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object fragment = null;
		// Positions past the end wrap around to the existing fragments
		if (fragments.size() <= position) {
			// With three fragments, position 4 loads the fragment at index 1.
			fragment = super.instantiateItem(container, position
					% fragments.size());
		} else {
			fragment = super.instantiateItem(container, position);
		}
		return fragment;

	}

}
