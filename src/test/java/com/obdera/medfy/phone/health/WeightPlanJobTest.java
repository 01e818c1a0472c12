package com.obdera.medfy.phone.health;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.health.ui.MyWeightTabAcitivity;
import com.obdera.medfy.phone.health.ui.NewsInfoActivity;
import com.obdera.medfy.phone.health.ui.WeightPlanListActivity;

/** 减重计划's 减肥秘籍 tab: the stand-in's articles, and an article's share count, raised by sharing it. */
@RunWith(RobolectricTestRunner.class)
public class WeightPlanJobTest {

	@Rule
	public StandIn standIn = new StandIn();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void planArticlesAndShareCount() throws Exception {
		// No grid title opens it (see the area notes); it is started as the grid's launchActivity does.
		MyWeightTabAcitivity tabs = HealthRoute.start(new Intent(HealthRoute.discovery(), MyWeightTabAcitivity.class)
				.putExtra("item", "").putExtra("code", 0));
		TabHost host = tabs.getTabHost();
		host.setCurrentTab(1);
		WeightPlanListActivity articles = HealthRoute.start(shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent());
		ListView list = (ListView) articles.findViewById(R.id.plan_listview);
		StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		list.performItemClick(null, 1, 1);
		NewsInfoActivity news = HealthRoute.start(shadowOf(articles).getNextStartedActivity());
		assertEquals("产后恢复操", text(news, R.id.news_item_title)); // the newest article first
		StandIn.await(() -> text(news, R.id.shareNum).equals("0人分享过"));
		news.findViewById(R.id.titleTextView).performClick();
		StandIn.settle();
		NewsInfoActivity again = HealthRoute.start(new Intent(news.getIntent()));
		StandIn.await(() -> text(again, R.id.shareNum).equals("1人分享过"));
	}
}
