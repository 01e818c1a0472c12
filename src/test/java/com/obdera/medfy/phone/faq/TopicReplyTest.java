package com.obdera.medfy.phone.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.entity.AddUploadImage;
import com.obdera.medfy.phone.faq.view.WjArticleFooterView;

/** 帖子详情's reply bar (WjArticleFooterView): a reply to the topic reaches the forum and shows. */
@RunWith(RobolectricTestRunner.class)
public class TopicReplyTest {

	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void repliesToTheTopicFromTheFooter() throws Exception {
		Faq.login("replier1");
		Activity page = Faq.openTopic(Faq.openTab(), 2);
		Faq.reply(page, "多喝热水");

		assertEquals("回帖成功，下拉刷新可查回帖|", Faq.toast());
		// The refresh shows the floor as the forum now has it.
		ListView replies = page.findViewById(R.id.listview_replies);
		Faq.pull(replies);
		String shown = Faq.rows(replies);
		assertTrue(shown, shown.contains("多喝热水"));
		// A floor the forum returned (not the one shown while sending) can be answered.
		replies.performItemClick(null, 2, 0);
		assertEquals("回复#1楼:", ((TextView) page.findViewById(R.id.replytext)).getHint().toString());
	}

	@Test
	public void showsTheReplysOwnPictureWhileItIsSent() throws Exception {
		Faq.login("replier3");
		// The bar's list is static: a fresh app starts with it empty.
		WjArticleFooterView.lists.clear();
		Activity page = Faq.openTopic(Faq.openTab(), 2);
		// One picture picked for the reply, before the bar's add tile.
		AddUploadImage picture = new AddUploadImage();
		picture.setPath(Faq.picture("reply.png").getPath());
		WjArticleFooterView.lists.add(0, picture);
		Faq.reply(page, "看看这张");

		// The floor shown while sending (the top row) shows that one picture.
		ListView replies = page.findViewById(R.id.listview_replies);
		Faq.rows(replies);
		ViewGroup strip = replies.getChildAt(replies.getHeaderViewsCount()).findViewById(R.id.reply_listview);
		int shown = 0;
		for (int i = 0; i < strip.getChildCount(); i++) {
			shown += strip.getChildAt(i).findViewById(R.id.add_imageview).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, shown);
	}

	@Test
	public void anEmptyReplyIsRefused() throws Exception {
		Faq.login("replier2");
		Activity page = Faq.openTopic(Faq.openTab(), 2);
		Faq.reply(page, "   ");
		assertEquals("内容不能为空，请输入正文", Faq.toast());
	}
}
