/*
 * Checks a user's 秘密 page and the reply entries reached from it. Each test first calls
 * followAndReply, which logs in, opens the third row of the 有问必答 tab, follows that topic, replies
 * to it, stores the topic in a field and returns the Intent the secret bar starts. Tests then open
 * the page for the topic's author or, after swapping the uid and nickname extras, for the
 * logged-in user, and read its tab pages through Faq.page. Expected toast strings follow
 * Faq.toast's format, including any trailing |.
 */
package com.obdera.medfy.phone.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.faq.ui.AboutOtherActivity;
import com.obdera.medfy.phone.faq.ui.ArticleActivity;
import com.obdera.medfy.phone.faq.view.MyReplyView;
import com.obdera.medfy.phone.faq.view.OtherQuestionView;
import com.obdera.medfy.phone.faq.view.TaCollectView;
import com.obdera.medfy.phone.health.entity.TopicItem;

/** A user's 秘密 page (AboutOtherActivity): the user's topics, followed topics and replies. */
@RunWith(RobolectricTestRunner.class)
public class AboutOtherTest {

	/**
	 * Wraps every test in this class.
	 */
	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * Set by followAndReply from the opened topic's Intent; tests compare its uid and title with
	 * what the pages show.
	 */
	private TopicItem topic;

	/** Logs in, follows the first topic of the tab and replies to it; returns the author page Intent the topic's bar fires. */
	private Intent followAndReply(String name) throws Exception {
		Faq.login(name);
		// Opens the topic at position 2 of the tab's list.
		Activity page = Faq.openTopic(Faq.openTab(), 2);
		topic = page.getIntent().getParcelableExtra("topic");
		page.findViewById(R.id.collect_tv).performClick();
		// Lets the follow request finish before the toast is read.
		Faq.idle(500);
		// The trailing | is part of the string Faq.toast returns here.
		assertEquals("关注成功|", Faq.toast());
		Faq.reply(page, "我也想知道");
		page.findViewById(R.id.secret_tv).performClick();
		// The Intent the secret bar started, returned unlaunched so tests can change its extras.
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void showsTheUsersTopicsFollowsAndReplies() throws Exception {
		Intent author = followAndReply("fan1");
		assertEquals(AboutOtherActivity.class.getName(), author.getComponent().getClassName());
		// The uid extra is the topic's numeric uid turned into a string.
		assertEquals(String.valueOf(topic.getUid()), author.getStringExtra("uid"));
		FragmentActivity about = (FragmentActivity) Faq.start(author);
		String topics = Faq.rows(Faq.page(about, R.id.myQuestion_tab, OtherQuestionView.class, R.id.myquestion_listview));
		assertTrue(topics, topics.contains(topic.getTopicTitle()));

		// The same page for the user who followed and replied.
		author.putExtra("uid", PageExtra.getUid()).putExtra("nickname", "fan1");
		// The same Intent now carries the logged-in uid and nickname, so the page belongs to the
		// user who followed and replied.
		about = (FragmentActivity) Faq.start(author);
		String follows = Faq.rows(Faq.page(about, R.id.replyMy_tab, TaCollectView.class, R.id.myquestion_listview));
		assertTrue(follows, follows.contains(topic.getTopicTitle()));
		// The reply page uses a different list id from the two topic pages.
		String replies = Faq.rows(Faq.page(about, R.id.myReply_tab, MyReplyView.class, R.id.myreply_listview));
		assertTrue(replies, replies.contains("我也想知道"));
	}

	@Test
	public void aReplyOpensInItsTopicToAnswerAndFollow() throws Exception {
		followAndReply("fan2");
		ListView replies = Faq.myReplies();
		// Position 1 is the first reply row.
		replies.performItemClick(null, 1, 0);
		Intent open = shadowOf((Activity) replies.getContext()).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
		Activity article = Faq.start(open);
		Faq.idle(500);
		ListView floors = article.findViewById(R.id.listview_replies);
		String shown = Faq.rows(floors);
		// The reply made in followAndReply is among the floors.
		assertTrue(shown, shown.contains("我也想知道"));

		Faq.reply(article, "谢谢大家");
		assertEquals("回帖成功，下拉刷新可查回帖|", Faq.toast());
		// A pull refreshes the floors, which the toast says is needed to see the new reply.
		Faq.pull(floors);
		shown = Faq.rows(floors);
		assertTrue(shown, shown.contains("谢谢大家"));

		// The topic page followed it on the forum: here it is unfollowed, then followed again.
		article.findViewById(R.id.collect_tv).performClick();
		Faq.idle(500);
		// The first click unfollows, since followAndReply already followed the topic; these two
		// toasts have no trailing |.
		assertEquals("取消关注成功", Faq.toast());
		article.findViewById(R.id.collect_tv).performClick();
		Faq.idle(500);
		assertEquals("关注成功", Faq.toast());
	}

	@Test
	public void deletesOwnReply() throws Exception {
		followAndReply("fan3");
		ListView replies = Faq.myReplies();
		// Calls the long-click listener directly for position 1, which shows the window holding
		// the delete button.
		replies.getOnItemLongClickListener().onItemLongClick(replies, null, 1, 0);
		Faq.topWindow().findViewById(R.id.delete_button).performClick();
		Faq.idle(500);
		assertEquals("回帖已删除|", Faq.toast());
		// The forum no longer lists it.
		String shown = Faq.rows(Faq.myReplies());
		// myReplies is opened anew, so the deleted reply must be absent from the reloaded list.
		assertFalse(shown, shown.contains("我也想知道"));
	}

	@Test
	public void keepsItsPagesWhenTurned() throws Exception {
		Intent author = followAndReply("fan4").putExtra("uid", PageExtra.getUid()).putExtra("nickname", "fan4");
		// Built through a controller so that recreate can stand in for a rotation.
		ActivityController<AboutOtherActivity> about = Robolectric.buildActivity(AboutOtherActivity.class, author).setup();
		// Visits the reply page before recreating, so the rebuilt Activity has to restore it.
		Faq.page(about.get(), R.id.myReply_tab, MyReplyView.class, R.id.myreply_listview);
		// recreate rebuilds the Activity through saved state; about.get() then returns the new
		// instance.
		about.recreate();
		String follows = Faq.rows(Faq.page(about.get(), R.id.replyMy_tab, TaCollectView.class, R.id.myquestion_listview));
		assertTrue(follows, follows.contains(topic.getTopicTitle()));
		String replies = Faq.rows(Faq.page(about.get(), R.id.myReply_tab, MyReplyView.class, R.id.myreply_listview));
		assertTrue(replies, replies.contains("我也想知道"));
	}
}
