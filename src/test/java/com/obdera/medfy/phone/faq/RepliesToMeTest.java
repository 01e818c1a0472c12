/*
 * Plays two users in turn. One posts a topic; a second logs in, opens that topic from the tab and
 * replies to it; then the first logs back in, finds the reply on the replies-to-me page and
 * answers it in the reply box. Each Faq.login switches the current user, so the order of the steps
 * decides whose page PageExtra.getUid opens.
 */
package com.obdera.medfy.phone.faq;

import static org.junit.Assert.assertEquals;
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

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.faq.ui.AboutUserActivity;
import com.obdera.medfy.phone.faq.ui.ReplyActivity;
import com.obdera.medfy.phone.faq.view.ReplyMyView;

/** 与我相关's replies to me (ReplyMyView): another user's reply to one's topic, answered from there. */
@RunWith(RobolectricTestRunner.class)
public class RepliesToMeTest {

	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void showsAReplyToMyTopicAndAnswersIt() throws Exception {
		Faq.login("mum1");
		Activity post = Faq.ask("宝宝夜里总醒怎么办");
		post.findViewById(R.id.actionButton).performClick();
		Faq.idle(500);
		Faq.close(post);

		Faq.login("nurse1");
		// Row 2 of the tab's list must be the topic just posted, and the next check confirms it.
		Activity page = Faq.openTopic(Faq.openTab(), 2);
		assertTrue(Faq.texts(page.getWindow().getDecorView()).contains("宝宝夜里总醒怎么办"));
		Faq.reply(page, "睡前别喂太饱");

		Faq.login("mum1");
		FragmentActivity about = (FragmentActivity) Faq.start(
				new Intent(RuntimeEnvironment.getApplication(), AboutUserActivity.class).putExtra("uid", PageExtra.getUid()));
		ListView toMe = Faq.page(about, R.id.replyMy_tab, ReplyMyView.class, R.id.replymy_listview);
		String shown = Faq.rows(toMe);
		// The row must show both the reply text and the replier's name.
		assertTrue(shown, shown.contains("睡前别喂太饱") && shown.contains("nurse1"));

		// 回复 answers that floor in the reply box.
		toMe.getChildAt(toMe.getHeaderViewsCount()).findViewById(R.id.reply_tv).performClick();
		// The reply button starts the reply box with a plain start, not for a result.
		Intent answer = shadowOf(about).getNextStartedActivity();
		assertEquals(ReplyActivity.class.getName(), answer.getComponent().getClassName());
		Activity box = Faq.start(answer);
		// The hint must name floor 1, the floor of the row being answered.
		assertEquals("回复#1楼:", ((EditText) box.findViewById(R.id.replytext)).getHint().toString());
		Faq.reply(box, "谢谢");
		// The trailing '|' shows the success toast was read from its own view.
		assertEquals("回帖成功，下拉刷新可查回帖|", Faq.toast());
	}
}
