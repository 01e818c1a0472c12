package com.obdera.medfy.phone.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obdera.frame.StandIn;
import com.obdera.frame.extra.AppPreferences;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.db.MedSafeOpenHelper;
import com.obdera.medfy.phone.health.ui.MyWeightTabAcitivity;
import com.obdera.medfy.phone.health.ui.MyweightPlanActivity;
import com.obdera.medfy.phone.health.ui.NewsInfoActivity;
import com.obdera.medfy.phone.health.ui.PeriodCategoryActivity;
import com.obdera.medfy.phone.health.ui.WeightPlanListActivity;

/**
 * 减重计划: the day's plan; 减肥秘籍's articles from the stand-in, narrowed to a picked category, and an
 * article's share count, raised by sharing it.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightPlanJobTest {

	@Rule
	public StandIn standIn = new StandIn();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens 减重计划 and starts the activity of its tab index. */
	private static <T extends Activity> T tab(int index) throws Exception {
		// No grid title opens it (see the area notes); it is started as the grid's launchActivity does.
		MyWeightTabAcitivity tabs = HealthRoute.start(new Intent(HealthRoute.discovery(), MyWeightTabAcitivity.class)
				.putExtra("item", "").putExtra("code", 0));
		TabHost host = tabs.getTabHost();
		host.setCurrentTab(index);
		return HealthRoute.start(shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent());
	}

	private static ListView articleList(WeightPlanListActivity articles) throws Exception {
		ListView list = (ListView) articles.findViewById(R.id.plan_listview);
		StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		return list;
	}

	@Test
	public void dailyPlanFollowsTheCycle() throws Exception {
		// The cycle a user's calendar holds (no screen of this tree records one): a period of five
		// days that began two days ago, the one before it, and the next one forecast.
		LocalDate today = LocalDate.now();
		SQLiteDatabase db = MedSafeOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getDatabase();
		int[][] marks = { { -30, 1 }, { -26, 2 }, { -2, 1 }, { 2, 2 } };
		for (int[] mark : marks) {
			db.execSQL("insert into CALENDAR2(date, menstruation) values(?, ?)",
					new Object[] { today.plusDays(mark[0]).toString(), mark[1] });
		}
		AppPreferences.prefs.edit().putString("forecastmenstration", today.plusDays(26).toString()).commit();

		MyweightPlanActivity plan = tab(0);
		assertEquals(today.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")), text(plan, R.id.plan_numtextview));
		assertTrue(text(plan, R.id.plan_todaytext), text(plan, R.id.plan_todaytext).startsWith("月经期第3天"));
		String diet = text(plan, R.id.diets_content);
		assertTrue(diet, diet.length() > 4 && !diet.equals("null"));
		plan.findViewById(R.id.plan_rightBtn).performClick(); // the next day
		assertTrue(text(plan, R.id.plan_todaytext), text(plan, R.id.plan_todaytext).startsWith("月经期第4天"));
		assertNotEquals(diet, text(plan, R.id.diets_content));
		plan.findViewById(R.id.plan_rightBtn).performClick();
		plan.findViewById(R.id.plan_rightBtn).performClick(); // the first day after the period
		assertTrue(text(plan, R.id.plan_todaytext), text(plan, R.id.plan_todaytext).startsWith("安全期第1天"));
	}

	@Test
	public void pickedCategoryNarrowsTheArticles() throws Exception {
		WeightPlanListActivity articles = tab(1);
		articleList(articles);
		articles.findViewById(R.id.actionButton).performClick();
		Intent pick = shadowOf(articles).getNextStartedActivityForResult().intent;
		PeriodCategoryActivity categories = HealthRoute.start(pick);
		ListView names = (ListView) categories.findViewById(R.id.period_category_listview);
		assertEquals(2, names.getAdapter().getCount());
		names.performItemClick(null, 0, 0); // 减重饮食, the older category, listed first
		assertTrue(categories.isFinishing());
		shadowOf(articles).receiveResult(pick, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
		StandIn.settle();
		StandIn.await(() -> true);
		ListView list = (ListView) articles.findViewById(R.id.plan_listview);
		StandIn.await(() -> list.getAdapter().getCount() == 2 + 2); // two articles between header and footer
		assertEquals("晚餐七分饱", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.teseinfo_item_textview)).getText().toString());
	}

	@Test
	public void planArticlesAndShareCount() throws Exception {
		WeightPlanListActivity articles = tab(1);
		ListView list = articleList(articles);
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
