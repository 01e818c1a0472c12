package com.obdera.medfy.phone.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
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
import com.obdera.medfy.phone.faq.entity.ReplyItem;
import com.obdera.medfy.phone.faq.ui.ReplyActivity;

/** The floating reply box (ReplyActivity): a reply left unsent is kept as a draft, then sent from it. */
@RunWith(RobolectricTestRunner.class)
public class ReplyDraftTest {

	@Rule
	public StandIn standIn = new StandIn();

	/** 回复 on a reply to one's topic (ReplyMyView): topic 606, its starter's floor, with the text typed. */
	private static Activity replyBox(String text) throws Exception {
		ReplyItem item = new ReplyItem();
		item.setTopicId(606);
		item.setFloor("0");
		item.setNickName("小雨");
		Activity box = Faq.start(new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class)
				.putExtra("topicid", "606").putExtra("item", item).putExtra("floor", 0));
		((EditText) box.findViewById(R.id.replytext)).setText(text);
		return box;
	}

	@Test
	public void keepsADraftAndSendsItLater() throws Exception {
		Faq.login("drafter1");
		Activity box = replyBox("下周去医院看看");
		box.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.ensure_btn).performClick();
		assertTrue(box.isFinishing());
		Faq.close(box);

		// The draft is among one's replies; tapping it opens the box with it.
		ListView replies = Faq.myReplies();
		String shown = Faq.rows(replies);
		assertTrue(shown, shown.contains("[草稿]") && shown.contains("下周去医院看看"));
		replies.performItemClick(null, 1, 0);
		Intent again = shadowOf((Activity) replies.getContext()).getNextStartedActivityForResult().intent;
		box = Faq.start(again);
		assertEquals("下周去医院看看", ((EditText) box.findViewById(R.id.replytext)).getText().toString());
		box.findViewById(R.id.artical_reply).performClick();
		Faq.idle(500);
		assertEquals("回帖成功，下拉刷新可查回帖|", Faq.toast());

		// Sent: a reply on the forum, no longer a draft.
		shown = Faq.rows(Faq.myReplies());
		assertTrue(shown, shown.contains("下周去医院看看"));
		assertFalse(shown, shown.contains("[草稿]"));
	}

	@Test
	public void backLeavesTheChoiceOfADraftOpen() throws Exception {
		Faq.login("drafter2");
		Activity box = replyBox("明天再说");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(box.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.ensure_btn).performClick();
		assertTrue(box.isFinishing());
	}
}
