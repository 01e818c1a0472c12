/*
 * Opens the topic list for one forum, passed as the "forum" extra, and checks that its rows show a
 * title expected there but not another, then that tapping the first topic row asks for
 * WjArticleActivity with fixed extras. Faq.start builds the screen, Faq.idle runs the clock and
 * lets the list request finish, and Faq.rows lays the list out tall so every row's text is
 * gathered.
 */
package com.obdera.medfy.phone.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.entity.AnswerForum;
import com.obdera.medfy.phone.faq.ui.AnswerPartsActivity;
import com.obdera.medfy.phone.faq.ui.WjArticleActivity;

/** A forum's topic list (AnswerPartsActivity, opened from the home block with its forum) and a topic from it. */
@RunWith(RobolectricTestRunner.class)
public class AnswerPartsTest {

	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void listsTheForumsTopicsAndOpensOne() throws Exception {
		AnswerForum forum = new AnswerForum();
		forum.setForumid(467);
		forum.setForumtitle("月经问题");
		Activity parts = Faq.start(new Intent(RuntimeEnvironment.getApplication(), AnswerPartsActivity.class)
				.putExtra("forum", forum));
		Faq.idle(500);
		ListView list = parts.findViewById(R.id.parts_listview_bbs);
		String shown = Faq.rows(list);
		// The message is the whole joined row text, so a failure shows what was listed; the second
		// title must be missing, so a list showing more than the expected topics also fails.
		assertTrue(shown, shown.contains("月经推迟一周正常吗") && !shown.contains("经期可以运动吗"));

		// Header views take the first positions of a ListView, so the header count is both the
		// position and the child index of the first topic row, and it is 0 when there are no
		// headers.
		int row = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(row), row, 0);
		// The tap starts the detail for a result, so it is read from the for-result queue.
		Intent open = shadowOf(parts).getNextStartedActivityForResult().intent;
		assertEquals(WjArticleActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(4, open.getIntExtra("type", 0));
		// getStringExtra returns null if formId was put as an int, so this also checks the extra's
		// type.
		assertEquals("480", open.getStringExtra("formId"));
	}
}
