/*
 * Pages through a list of topics, creating a new WjArticleViewFragment for each position on demand
 * through FragmentStatePagerAdapter. All the fragments share one WjArticleOperationView built from
 * the topic passed in, along with the same footer listener and view mode. Because getItemPosition
 * returns POSITION_NONE, each notifyDataSetChanged makes the pager drop and rebuild its pages, so
 * changes to the topics list are shown.
 */
package com.obdera.medfy.phone.faq.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.medfy.phone.faq.ui.WjArticleActivity;
import com.obdera.medfy.phone.faq.view.WjArticleOperationView;
import com.obdera.medfy.phone.faq.view.WjArticleViewFragment;
import com.obdera.medfy.phone.health.entity.TopicItem;

import java.util.ArrayList;

public class ArticleFragmentPagerAdapter extends FragmentStatePagerAdapter {
	private final FragmentManager fragmentManager;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<TopicItem> topics;
	private Context context;
	int viewMode;
	WjArticleActivity.FooterUpdater listener;
	int index=0;
	private WjArticleOperationView operationView;

	public ArticleFragmentPagerAdapter(FragmentManager fm,
			ArrayList<TopicItem> topics, TopicItem topic, Context context,
			int viewMode, WjArticleActivity.FragmentUpdater fragmentUpdater,
			WjArticleActivity.FooterUpdater listener) {

		super(fm);
		fragmentManager = fm;
		this.topics = topics;
		this.context = context;
		this.viewMode = viewMode;
		this.listener = listener;
		// One operation view is created here and handed to every fragment, so all pages work on
		// the same instance. The fragment updater argument is not kept.
		operationView = new WjArticleOperationView(context, topic);
	}

	@Override
	public int getCount() {
		return topics.size();

	}

	@Override
	public Fragment getItem(int position) {
		// A fresh fragment is built on each call; the pager keeps it only while the page is alive
		// and saves its state when the page leaves.
		WjArticleViewFragment fragment = new WjArticleViewFragment(context,
				topics.get(position), viewMode, operationView, listener);
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public Object instantiateItem(View container, int position) {

		return super.instantiateItem(container, position);
	}

}
