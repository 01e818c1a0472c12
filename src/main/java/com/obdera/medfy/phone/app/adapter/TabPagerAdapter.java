/*
 * Fragment pager adapter over an ordered list of tabs, each pairing a title with a ready-made
 * fragment. Tabs are appended with addTab, and a tab's position in the list is its page index for
 * both getItem and getPageTitle. FragmentStatePagerAdapter asks getItem for fragments and getCount
 * for the page total.
 */
package com.obdera.medfy.phone.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    public static class TabItem {
        private String title;
        private Fragment fragment;
        private Bundle args;

        public TabItem(String title, Fragment fragment, Bundle argumentsAsBundle) {
            this.title = title;
            this.fragment = fragment;
            this.args = argumentsAsBundle;
            // Arguments are attached to the fragment at construction; a null bundle leaves the
            // fragment's arguments untouched.
            if (argumentsAsBundle != null) {
                fragment.setArguments(argumentsAsBundle);
            }
        }

        public String getTitle() {
            return title;
        }

        public Fragment getFragment() {
            return fragment;
        }
    }

    List<TabItem> pages = new ArrayList<TabItem>();
    Context context;

    public TabPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /**
     * Does not notify the pager, so add tabs before attaching the adapter or call
     * notifyDataSetChanged afterwards.
     */
    public void addTab(TabItem item) {
        pages.add(item);
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position).getFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

}
