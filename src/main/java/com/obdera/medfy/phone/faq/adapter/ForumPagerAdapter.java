/*
 * Shows one AnswerFragment page per forum, building each page on demand from the forum list. The
 * page whose title is 全部 ("all") gets the stored id string from MedfyPreferences instead of a
 * single forum id. setForums swaps the list. Because getItemPosition returns POSITION_NONE, a
 * later notifyDataSetChanged rebuilds every page from the new list.
 */
package com.obdera.medfy.phone.faq.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.entity.AnswerForum;
import com.obdera.medfy.phone.faq.fragment.AnswerFragment;

import java.util.ArrayList;

public class ForumPagerAdapter extends FragmentStatePagerAdapter {
	private final FragmentManager fragmentManager;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<AnswerForum> forums;
	private Context context;
	AnswerForum currentForum;
	int position = 0;

	public ForumPagerAdapter(FragmentManager fm, ArrayList<AnswerForum> forums,
			Context context) {
		super(fm);
		fragmentManager = fm;
		this.context = context;
		this.forums = forums;

	}

	@Override
	public int getCount() {
		return forums.size();

	}

	@Override
	public Fragment getItem(int index) {
		// currentForum is overwritten on every call, so it holds whichever forum was built last,
		// which may be a neighbouring page the pager created ahead of time.
		currentForum = forums.get(index);
		String forumId;
		if ("全部".equals(currentForum.getForumtitle())) {
			forumId =MedfyPreferences.getInstance().getAllFormIds();
		}else{
			forumId=String.valueOf(currentForum.getForumid());
		}	
		// The context must be an Activity because it is cast here.
		AnswerFragment fragment = new AnswerFragment((Activity) context, forumId,
				currentForum.getForumtitle());
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public void setForums(ArrayList<AnswerForum> forums) {
		this.forums = forums;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object fragment = null;
		// A position past the end of the current list returns null instead of building a fragment.
		// For example, this happens when the list has shrunk to two forums and the pager still
		// asks for position 2.
		if (position > forums.size() - 1) {
			return fragment;
		} else {
			fragment = super.instantiateItem(container, position);
		}
	
		return fragment;

	}

}
