package com.obdera.medfy.phone.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;

import com.obdera.frame.StandIn;
import com.obdera.frame.activity.ActivityCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.ui.AnswerMainActivity;
import com.obdera.medfy.phone.faq.ui.WjArticleActivity;
import com.obdera.medfy.phone.faq.view.xlistview.XListView;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.login.LoginActivity;

/** The 有问必答 tab: forum tabs of board 289 over the topic pages, and a topic opened from them. */
@RunWith(RobolectricTestRunner.class)
public class AnswerMainTest {

	/**
	 * Wraps every test in this class.
	 */
	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void showsTheForumsTopicsAndATopicsDetail() throws Exception {
		AnswerMainActivity tab = (AnswerMainActivity) Faq.openTab();
		LinearLayout tabs = tab.findViewById(R.id.mRadioGroup_content);
		Set<String> titles = new HashSet<>();
		// Starts at 1 to skip the 全部 tab at index 0, which is checked on its own.
		for (int i = 1; i < tabs.getChildCount(); i++) {
			titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
		}
		assertEquals("全部", ((TextView) tabs.getChildAt(0)).getText().toString());
		// Forum 164 (where 全部 posts go) has no tab of its own.
		assertEquals(Set.of("月经问题", "经期健康", "安全期", "孕期护理", "晒宝宝"), titles);

		Faq.idle(500);
		ListView list = tab.findViewById(R.id.answer_xlistview);
		// More than two rows are needed because position 2 is tapped next.
		assertTrue(list.getAdapter().getCount() > 2);
		list.performItemClick(null, 2, 0);
		// The row starts the topic for a result, so it is read with
		// getNextStartedActivityForResult.
		Intent open = shadowOf(tab).getNextStartedActivityForResult().intent;
		assertEquals(WjArticleActivity.class.getName(), open.getComponent().getClassName());
		// A list row opens with type 1; the banner test expects 7.
		assertEquals(1, open.getIntExtra("type", 0));

		Activity article = Faq.start(open);
		Faq.idle(500);
		String shown = Faq.texts(article.getWindow().getDecorView());
		// The topic's text and its view count, which the stand-in raised on this visit.
		TopicItem topic = open.getParcelableExtra("topic");
		// Faq.texts separates the view texts with |, so a topic with 41 views must show 浏览|42|.
		assertTrue(shown, shown.contains("浏览|" + (topic.getViews() + 1) + "|"));
	}

	@Test
	public void showsTheTopicsAgainOnceTheSystemRecreatesThePage() throws Exception {
		// Turns on real view animations before the tab is built.
		ShadowView.setUseRealViewAnimations(true);
		ActivityController<AnswerMainActivity> tab = Robolectric.buildActivity(AnswerMainActivity.class).setup();
		Faq.idle(500);
		// As after a rotation: the pages come back through their saved state.
		tab.recreate();
		// Waits again so the rebuilt pages can reload their topics.
		Faq.idle(500);
		ListView list = tab.get().findViewById(R.id.answer_xlistview);
		assertTrue(list.getAdapter().getCount() > 2);
	}

	@Test
	public void leavesThePageOpenedWithTap1ByItsBackButtonAndForgetsIt() throws Exception {
		// Opens the page directly with the extra tap set to 1.
		Activity page = Faq.start(new Intent(RuntimeEnvironment.getApplication(), AnswerMainActivity.class).putExtra("tap", 1));
		page.findViewById(R.id.backButton).performClick();
		// isFinishing is already true straight after the click, before the page is destroyed.
		assertTrue(page.isFinishing());
		// Once destroyed, the app's list of open pages no longer holds it.
		Faq.close(page);
		// Reads the private activities field of ActivityCallback by reflection, from the callback
		// the application holds.
		Field open = ActivityCallback.class.getDeclaredField("activities");
		open.setAccessible(true);
		assertFalse(((List<?>) open.get(((BaseApplication) page.getApplication()).getAppCallback())).contains(page));
	}

	@Test
	public void askingNeedsALogin() throws Exception {
		Activity tab = Faq.openTab();
		// Without a login, the action button starts LoginActivity.
		tab.findViewById(R.id.actionButton).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pullsNewTopicsAndLoadsMore() throws Exception {
		// Seeds 25 topics with ids 700 to 724, titled 旧帖0 to 旧帖24 and timed 08:10 to 08:34 on the
		// same day.
		for (int i = 0; i < 25; i++) {
			Faq.forumTopic(String.valueOf(700 + i), "旧帖" + i, "2023-01-01 08:" + (10 + i) + ":00");
		}
		Activity tab = Faq.openTab();
		Faq.idle(500);
		XListView list = tab.findViewById(R.id.answer_xlistview);
		ListAdapter topics = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The first page holds 20 topics.
		assertEquals(20, topics.getCount());
		list.getFootView().performClick();
		Faq.idle(500);
		// Loading more gives 31 rows, 20 plus 11, so the forum holds topics besides the 25 seeded.
		assertEquals(31, topics.getCount());

		// Dated far ahead of every other topic, so it is the newest.
		Faq.forumTopic("800", "刚发的新帖", "2099-01-01 08:00:00");
		Faq.pull(list);
		// A pull resets the list to one page of 20, and the new topic is among them.
		assertEquals(20, topics.getCount());
		String shown = Faq.rows(list);
		assertTrue(shown, shown.contains("刚发的新帖"));
	}

	@Test
	public void picksAForumFromTheColumnsPopup() throws Exception {
		Activity tab = Faq.openTab();
		tab.findViewById(R.id.ll_more_columns).performClick();
		Faq.idle(100);
		GridView forums = Faq.topWindow().findViewById(R.id.userGridView);
		String shown = Faq.rows(forums);
		assertTrue(shown, shown.contains("安全期"));
		// Taps the fourth forum, after which the pager is expected on page 3.
		forums.performItemClick(forums.getChildAt(3), 3, 0);
		Faq.idle(500);
		assertEquals(3, ((ViewPager) tab.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void opensADigestFromTheBanner() throws Exception {
		Activity tab = Faq.openTab();
		Faq.idle(500);
		// The child_layout inside the banner's child_viewpager is the view that opens a digest.
		tab.findViewById(R.id.child_viewpager).findViewById(R.id.child_layout).performClick();
		Intent open = shadowOf(tab).getNextStartedActivity();
		assertEquals(WjArticleActivity.class.getName(), open.getComponent().getClassName());
		// A digest from the banner opens with type 7, against 1 for a list row.
		assertEquals(7, open.getIntExtra("type", 0));
		TopicItem digest = open.getParcelableExtra("topic");
		// The digest shown is one of these two titles.
		assertTrue(Set.of("安全期怎么算最准确", "排卵试纸使用方法").contains(digest.getTopicTitle()));
		Activity article = Faq.start(open);
		Faq.idle(500);
		String shown = Faq.texts(article.getWindow().getDecorView());
		assertTrue(shown, shown.contains("浏览|" + (digest.getViews() + 1) + "|"));
	}

	@Test
	public void searchesTopicsFromTheListHeader() throws Exception {
		Activity tab = Faq.openTab();
		Faq.idle(500);
		ListView list = tab.findViewById(R.id.answer_xlistview);
		// Reads the rows once before the header's search view is looked up.
		Faq.rows(list);
		list.findViewById(R.id.search).performClick();
		Activity search = Faq.start(shadowOf(tab).getNextStartedActivity());
		((EditText) search.findViewById(R.id.search_edit)).setText("排卵");
		search.findViewById(R.id.actionButton).performClick();
		ListView found = search.findViewById(R.id.search_listview);
		// Results arrive after the reply; more than two rows must be present before reading them.
		StandIn.await(() -> found.getAdapter().getCount() > 2);
		Faq.idle(100);
		String shown = Faq.rows(found);
		assertTrue(shown, shown.contains("排卵试纸使用方法"));
		// getHeaderViewsCount skips the header rows, so this taps the first result.
		found.performItemClick(null, found.getHeaderViewsCount(), 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(WjArticleActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(((TopicItem) open.getParcelableExtra("topic")).getTopicTitle().contains("排卵"));

		((EditText) search.findViewById(R.id.search_edit)).setText("没有这样的帖子");
		search.findViewById(R.id.actionButton).performClick();
		// A search with no match ends with this toast, which arrives after the reply, so the test
		// waits for it.
		StandIn.await(() -> Faq.toast().equals("没有找到相关的帖子"));
	}
}
