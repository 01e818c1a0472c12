/*
 * Works through the logged-in user's own topic list. A post left with back is kept as a draft,
 * then reopened from the list and published; a published topic is deleted through its long-press
 * window. myTopics opens the user's page for the current uid and returns its topic list through
 * Faq.page, so each call after a change builds a fresh page that fetches the new state. Faq.login
 * must run first because the uid comes from the login.
 */
package com.obdera.medfy.phone.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.faq.ui.AboutUserActivity;
import com.obdera.medfy.phone.faq.view.MyQuestionView;

/** One's own topics (AboutUserActivity, MyQuestionView): drafts from PostActivity, and deleting a topic (BBSPopWindow). */
@RunWith(RobolectricTestRunner.class)
public class MyTopicsTest {

	@Rule
	public StandIn standIn = new StandIn();

	/** 与我相关 with its first page, my topics and drafts, for the logged-in user. */
	private static ListView myTopics() throws Exception {
		FragmentActivity about = (FragmentActivity) Faq.start(
				new Intent(RuntimeEnvironment.getApplication(), AboutUserActivity.class).putExtra("uid", PageExtra.getUid()));
		return Faq.page(about, R.id.myQuestion_tab, MyQuestionView.class, R.id.myquestion_listview);
	}

	@Test
	public void keepsADraftAndPublishesItLater() throws Exception {
		Faq.login("poster1");
		Activity post = Faq.ask("宝宝几个月可以吃辅食");
		post.findViewById(R.id.backButton).performClick();
		// Back on a post with text asks whether to keep a draft, and ensure_btn confirms; the post
		// screen must then finish.
		ShadowDialog.getLatestDialog().findViewById(R.id.ensure_btn).performClick();
		assertTrue(post.isFinishing());
		// Faq.close destroys the finished screen and drops it from Faq's map of started screens.
		Faq.close(post);

		ListView mine = myTopics();
		String shown = Faq.rows(mine);
		assertTrue(shown, shown.contains("宝宝几个月可以吃辅食"));
		// Clicked by position with a null view, so only the adapter position matters.
		mine.performItemClick(null, 1, 0);
		// The list's context is the hosting activity, which starts the post screen for a result.
		post = Faq.start(shadowOf((Activity) mine.getContext()).getNextStartedActivityForResult().intent);
		assertEquals("宝宝几个月可以吃辅食", ((EditText) post.findViewById(R.id.bbs_post_content)).getText().toString());
		post.findViewById(R.id.actionButton).performClick();
		Faq.idle(500);
		// The trailing '|' comes from Faq.texts, because this toast carries its own view rather
		// than plain text.
		assertEquals("发布成功，下拉刷新可查发布的帖子|", Faq.toast());
		Faq.close(post);

		// Published: one topic on the forum, the draft gone.
		shown = Faq.rows(myTopics());
		// The first and last index are equal only when the title appears once or not at all, so a
		// draft still listed beside the published topic makes them differ.
		assertEquals(shown, shown.indexOf("宝宝几个月可以吃辅食"), shown.lastIndexOf("宝宝几个月可以吃辅食"));
	}

	@Test
	public void deletesOwnTopic() throws Exception {
		Faq.login("poster2");
		Activity post = Faq.ask("孕期能喝咖啡吗");
		post.findViewById(R.id.actionButton).performClick();
		Faq.idle(500);
		Faq.close(post);

		ListView mine = myTopics();
		assertTrue(Faq.rows(mine).contains("孕期能喝咖啡吗"));
		// The long-press listener is called directly at position 1, and it opens the window that
		// holds the delete button.
		mine.getOnItemLongClickListener().onItemLongClick(mine, null, 1, 0);
		Faq.topWindow().findViewById(R.id.delete_button).performClick();
		Faq.idle(500);
		// The idle lets the delete request finish before the confirmation toast is read.
		assertEquals("主题贴已删除|", Faq.toast());
		// A fresh page fetches the list again, so rows cached by the old page cannot hide a failed
		// delete.
		String shown = Faq.rows(myTopics());
		assertFalse(shown, shown.contains("孕期能喝咖啡吗"));
	}
}
