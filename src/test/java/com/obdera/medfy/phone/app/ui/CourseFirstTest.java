/*
 * Exercises the shell's first tab, reached through Shell.start and Shell.tab or through
 * CourseRoute.courseTab, with StandIn answering its requests. Tests read visible texts with
 * Shell.texts and tap by text with Shell.click. They then check the Intent the tab starts, and
 * some build the next screen from that Intent: a topic page, the chat, the banner or the web
 * detail. A guest is sent through an ExitDialog confirm to LoginActivity, with ShoppingActivity as
 * the target class. Two helpers open one topic row and fetch the chat page over HTTP.
 */
package com.obdera.medfy.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.Shell;
import com.obdera.medfy.phone.app.ui.widget.ExitDialog;
import com.obdera.medfy.phone.course.CourseRoute;
import com.obdera.medfy.phone.course.ui.AuditionMainActivity;
import com.obdera.medfy.phone.faq.ui.WjArticleActivity;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.shopping.ui.ShoppingActivity;
import com.obdera.medfy.phone.single.ui.ChatWebActivity;

/** Tab 0 of the shell: CourseFirstActivity with CourseFirstFragment, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CourseFirstTest {
	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void classroomShowsHotCoursesAndLatestQuestionsAndOpensThem() throws Exception {
		// Tab 0 of the launched shell. settle lets its list requests answer before the texts are
		// read.
		Activity tab = Shell.tab((TabActivity) Shell.start(), 0);
		StandIn.settle();
		List<String> texts = Shell.texts(tab);
		// The message prints every text found, so a missing one is easy to spot.
		assertTrue(texts.toString(), texts.containsAll(List.of("选课中心", "招生方案", "免费试听", "联系客服",
				"热门课程", "内科学", "内科学基础精讲班", "最新问答", "安全期怎么算最准确", "备孕需要做哪些检查")));

		// For a guest, tapping the login text starts LoginActivity.
		Shell.click(tab, "登录");
		assertEquals(LoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	/** A 最新问答 row made after the first bind, as a new list makes one, gets its title and topics too. */
	@Test
	public void aNewLatestQuestionsRowIsFilledToo() throws Exception {
		Activity tab = Shell.tab((TabActivity) Shell.start(), 0);
		StandIn.settle();
		RecyclerView list = tab.findViewById(R.id.lrv_root);
		// Finds the first adapter position whose view type is 2, the type of the latest-questions
		// row.
		int qa = 0;
		while (list.getAdapter().getItemViewType(qa) != 2) {
			qa++;
		}
		// A fresh holder, never bound before, so the bind below must fill it without leftover
		// state from earlier rows.
		RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 2);
		list.getAdapter().bindViewHolder(row, qa);
		assertEquals("最新问答", ((TextView) row.itemView.findViewById(R.id.tv_disitem_name)).getText().toString());
		// The inner rv_layout list must hold at least one topic after the bind.
		assertTrue(((RecyclerView) row.itemView.findViewById(R.id.rv_layout)).getAdapter().getItemCount() > 0);
	}

	@Test
	public void latestQuestionsOpenEachTopicWithItsContentAndReplies() throws Exception {
		Shell.login("lihua", "secret1");
		Activity tab = CourseRoute.courseTab();
		// Opens the first topic and waits for its content text.
		Activity first = openTopic(tab, "备孕需要做哪些检查", "准备要宝宝了，孕前检查有哪些项目？");
		((EditText) first.findViewById(R.id.replytext)).setText("先查血常规");
		// Sends the reply typed into the topic page. settle lets its answer arrive before the next
		// open.
		first.findViewById(R.id.artical_reply).performClick();
		StandIn.settle();
		// Opening a different topic in between checks that each row opens its own content.
		openTopic(tab, "经期可以运动吗", "想问问经期能不能跑步。");
		// Reopening the first topic must now show the reply posted above.
		openTopic(tab, "备孕需要做哪些检查", "先查血常规");
	}

	/** Taps a row of 最新问答 and opens the topic page it asks for, once the page shows text. */
	private static Activity openTopic(Activity tab, String title, String text) throws Exception {
		Shell.click(tab, title);
		// Topic rows are started for a result with request code 100, and the TopicItem travels in
		// the "topic" extra.
		IntentForResult open = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(100, open.requestCode);
		assertEquals(title, ((TopicItem) open.intent.getParcelableExtra("topic")).getTopicTitle());
		// The page is built from the Intent the tab started, and the test waits until the expected
		// text is among the page's visible texts.
		Activity page = Robolectric.buildActivity(WjArticleActivity.class, open.intent).setup().get();
		StandIn.await(() -> Shell.texts(page).contains(text));
		return page;
	}

	@Test
	public void aGuestIsAskedToLogInBeforeTheShopAndOtherCategoriesOpenTheirScreens() throws Exception {
		Activity tab = Shell.tab((TabActivity) Shell.start(), 0);
		StandIn.settle();
		// Free audition and customer service open their screens directly, with no login prompt.
		Shell.click(tab, "免费试听");
		assertEquals(AuditionMainActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		Shell.click(tab, "联系客服");
		assertEquals(ChatWebActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

		// the shop, from the category row and from the cart, goes through login and on to the shop
		for (Runnable open : new Runnable[] { () -> Shell.click(tab, "选课中心"),
				() -> tab.findViewById(R.id.ivGwch).performClick() }) {
			open.run();
			// The prompt is the latest dialog. Confirming it starts LoginActivity with
			// ShoppingActivity as CLASS_EXTRA, the screen to reach after login.
			ExitDialog prompt = (ExitDialog) ShadowDialog.getLatestDialog();
			prompt.getViews().confirmButton.performClick();
			Intent login = shadowOf(tab).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals(ShoppingActivity.class, login.getSerializableExtra("CLASS_EXTRA"));
		}
	}

	@Test
	public void contactServiceShowsTheUsersChatWhereASentMessageStays() throws Exception {
		Shell.login("lihua", "secret1");
		Activity tab = CourseRoute.courseTab();
		Shell.click(tab, "联系客服");
		// Builds the chat from the Intent the tab started. Its WebView's last loaded URL is the
		// chat page fetched below.
		ChatWebActivity chat = Robolectric.buildActivity(ChatWebActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) chat.findViewById(R.id.webView)).getLastLoadedUrl();
		// Fetched without a form, the page names the logged-in user.
		assertTrue(chatPage(url, null).contains("<p>lihua</p>"));
		// the page's form posts the typed message back to the page, which shows it in the conversation
		assertTrue(chatPage(url, "msg=" + URLEncoder.encode("课程怎么购买", "UTF-8")).contains("<li>课程怎么购买"));
		// A later fetch without a form still shows the message, so the page keeps it between
		// requests.
		assertTrue(chatPage(url, null).contains("<li>课程怎么购买"));
	}

	/** 拍照 in the chat page's picture chooser: the camera writes through the app's provider and the page gets that uri. */
	@Test
	public void aPhotoTakenForTheChatReachesThePage() throws Exception {
		ChatWebActivity chat = Robolectric.buildActivity(ChatWebActivity.class).setup().get();
		WebView page = chat.findViewById(R.id.webView);
		Uri[][] picked = new Uri[1][];
		// Opens the page's file chooser with a callback that stores the chosen Uris in picked. The
		// chooser params are null.
		shadowOf(page).getWebChromeClient().onShowFileChooser(page, files -> picked[0] = files, null);
		chat.takePhoto();
		IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// a file uri is refused once the intent leaves the app, and the camera can't write the app's files
		assertEquals("content", out.getScheme());
		// The camera also needs write access to that uri, which is granted through the intent's
		// flags.
		assertTrue((camera.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
		// Returns RESULT_OK with no data, so the page must receive the EXTRA_OUTPUT uri itself.
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(out, picked[0][0]);
	}

	/**
	 * Fetches url with HttpURLConnection. With a form, setDoOutput makes the request a POST
	 * carrying the form's UTF-8 bytes as the body. Without one it is a GET. The whole response
	 * body is read as UTF-8.
	 */
	private static String chatPage(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void myCoursesOfAUserWhoHoldsNoneLeadToTheShop() throws Exception {
		// A token first, as the splash fetches one before any login.
		Shell.token();
		CourseRoute.buyer("lihua", null);
		FragmentActivity tab = CourseRoute.courseTab();
		View shop = CourseRoute.myCourses(tab).getView().findViewById(R.id.shoppingButton);
		// Waits until the shop button is shown before tapping it.
		StandIn.await(() -> shop.isShown());
		shop.performClick();
		assertEquals(ShoppingActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bannerOpensItsLinkAndTelLinksGoToThePhone() throws Exception {
		Activity tab = Shell.tab((TabActivity) Shell.start(), 0);
		StandIn.settle();
		// Shell.texts measures and lays out the tab, so the banner pager's first page is there to
		// click.
		Shell.texts(tab);
		// The banner's first child is its ViewPager, and the pager's first child is the page that
		// gets clicked.
		ViewPager pager = (ViewPager) ((ViewGroup) tab.findViewById(R.id.banner)).getChildAt(0);
		pager.getChildAt(0).performClick();
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertTrue(intent.getStringExtra("url").endsWith("/pages/exam.html"));

		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class, intent).setup().get();
		WebView web = (WebView) banner.findViewById(R.id.webView);
		assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
		// A tel: link is taken over by the WebViewClient (returns true) and starts an ACTION_VIEW
		// Intent instead of loading.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008100120"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(banner).getNextStartedActivity().getAction());
	}

	@Test
	public void enrollmentPlanLoadsThePageTheStandInNamesAndLeadsToTheShop() throws Exception {
		Activity tab = Shell.tab((TabActivity) Shell.start(), 0);
		Shell.click(tab, "招生方案");
		Intent intent = shadowOf(tab).getNextStartedActivity();
		WebDetailActivity plan = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
		WebView web = (WebView) plan.findViewById(R.id.base_web_wenView);
		// The page URL arrives from the backend, so the test waits until the WebView has loaded
		// one.
		StandIn.await(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/pages/enrollmentPlan.html"));

		// its shop button asks a guest to log in first, then goes on to the shop
		plan.findViewById(R.id.shoppingButton).performClick();
		((ExitDialog) ShadowDialog.getLatestDialog()).getViews().confirmButton.performClick();
		// The shop Intent names ShoppingActivity as CLASS_EXTRA, so the login that follows goes on
		// to the shop.
		assertEquals(ShoppingActivity.class, shadowOf(plan).getNextStartedActivity().getSerializableExtra("CLASS_EXTRA"));
	}
}
