/*
 * Runs 健康测试 from the list of tests to a posted question. The first real row opens
 * MenustualDisaseExamActivity, whose pager gets its three question pages once the questions load.
 * Picking the last option on each page brings up a confirm dialog. Its neutral button starts
 * TestInfoResultActivity, which lists the chosen answers and offers 提问 in forum 164.
 */
package com.obdera.medfy.phone.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.ui.PostActivity;
import com.obdera.medfy.phone.health.ui.MenustualDisaseExamActivity;
import com.obdera.medfy.phone.health.ui.MenutualDisaseInfoActivity;
import com.obdera.medfy.phone.health.ui.TestInfoResultActivity;
import com.obdera.medfy.phone.health.view.MyViewPager;

/** 健康测试: the stand-in's tests, its questions page by page, the chosen answers as the result. */
@RunWith(RobolectricTestRunner.class)
public class HealthTestJobTest {

	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * Builds the row with no convertView, so the answer is read even though the list was never
	 * laid out.
	 */
	private static String answer(ListView list, int row) {
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.exam_answer)).getText().toString();
	}

	@Test
	public void answersOfATestBecomeItsResult() throws Exception {
		MenutualDisaseInfoActivity tests = HealthRoute.start(HealthRoute.tap(HealthRoute.discovery(), "健康测试"));
		ListView list = (ListView) tests.findViewById(R.id.common_disase_period_listview);
		// The tests load asynchronously; waiting for more than three rows ensures row 1 is a real
		// test.
		StandIn.await(() -> list.getAdapter().getCount() > 3);
		list.performItemClick(null, 1, 1); // row 0 is the list's header
		Intent examIntent = shadowOf(tests).getNextStartedActivity();
		// The extra carries the chosen test's title to the exam screen.
		assertEquals("月经不调自测", examIntent.getStringExtra("titleContentView"));

		MenustualDisaseExamActivity exam = HealthRoute.start(examIntent);
		MyViewPager pager = (MyViewPager) exam.findViewById(R.id.guidePages);
		// The adapter is only set after the questions arrive.
		StandIn.await(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		for (int page = 0; page < 3; page++) {
			// HealthRoute.start does not draw, so each page is instantiated by hand. destroyItem
			// then releases it before the next page is built.
			View view = (View) pager.getAdapter().instantiateItem(pager, page);
			ListView options = (ListView) view.findViewById(R.id.listView);
			ListAdapter adapter = options.getAdapter();
			// the last option of each question, below the question's header
			adapter.getView(3, null, options).findViewById(R.id.contentLayout).performClick();
			// Lets the pick's work run before the next page is built.
			StandIn.await(() -> true);
			pager.getAdapter().destroyItem(pager, page, view);
		}
		// The dialog is shown after the third answer.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		StandIn.await(() -> true);

		TestInfoResultActivity result = HealthRoute.start(shadowOf(exam).getNextStartedActivity());
		ListView answers = (ListView) result.findViewById(R.id.exam_result_listview);
		assertEquals(3, answers.getAdapter().getCount());
		// Both checked answers are the last options picked on their pages.
		assertTrue(answer(answers, 0).contains("经常不规律"));
		assertTrue(answer(answers, 2).contains("变少"));
		assertEquals("0人分享过", ((TextView) result.findViewById(R.id.shareNum)).getText().toString());
		result.findViewById(R.id.actionButton).performClick(); // 提问, in the forum of the site's module
		Intent ask = shadowOf(result).getNextStartedActivity();
		assertEquals(PostActivity.class.getName(), ask.getComponent().getClassName());
		// The forum id travels as the string "164".
		assertEquals("164", ask.getStringExtra("forumid"));
	}
}
