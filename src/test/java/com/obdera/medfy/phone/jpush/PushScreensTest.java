/*
 * Opens the push-related screens in Robolectric with the intent extras they read, and checks what
 * they load and how they close. It covers the messages screen reached from the Me tab, a pushed
 * web page, and the account warning page with its JavaScript bridge.
 */
package com.obdera.medfy.phone.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.Shell;
import com.obdera.medfy.phone.app.ui.TabMainActivity;
import com.obdera.medfy.phone.app.ui.UserWarningWebActivity;
import com.obdera.medfy.phone.personal.PersonalRoute;
import com.obdera.medfy.phone.personal.ui.PersonalActivity;

/** Screens opened with the extras their code reads: messages, a pushed page, the account warning. */
@RunWith(RobolectricTestRunner.class)
public class PushScreensTest {
	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void messagesFromTheMeTabListWhatWasPushedAndBadgeTheTab() throws Exception {
		// The user is logged in before the main tabs are built.
		Shell.login("lihua", "secret1");
		TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		View badge = main.findViewById(1000); // TabHolder's badge on 我的
		// The badge starts hidden; it is checked again once the messages have loaded.
		assertEquals(View.GONE, badge.getVisibility());
		PersonalActivity me = (PersonalActivity) Shell.tab(main, 3);
		PersonalRoute.tap(me.findViewById(R.id.ll_xx));
		IntentForResult open = shadowOf(me).getNextStartedActivityForResult();
		// The Me tab starts the messages screen for a result with this request code, and the
		// RESULT_OK at the end answers that request.
		assertEquals(201, open.requestCode);
		ActivityController<MsgActivity> screen = Robolectric.buildActivity(MsgActivity.class, open.intent).setup();
		StandIn.await(() -> Shell.texts(screen.get()).containsAll(List.of("● 直播提醒", "● 课程更新")));
		// recreate takes the screen through a destroy and a fresh create, so the second wait
		// checks that the list loads again into the new instance.
		screen.recreate(); // as the system recreates it after a turn or a restore
		MsgActivity messages = screen.get();
		StandIn.await(() -> Shell.texts(messages).containsAll(List.of("● 直播提醒", "● 课程更新")));
		// The badge turns visible once messages have arrived, even though the tab itself was never
		// touched.
		assertEquals(View.VISIBLE, badge.getVisibility());
		messages.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(messages).getResultCode());
	}

	@Test
	public void screensOpenWithTheirExtrasAndClose() throws Exception {
		// The page URL points at the local backend, taking its port from the backend.port system
		// property or falling back to a default.
		String page = "http://127.0.0.1:" + Integer.getInteger("backend.port", 18090) + "/pages/exam.html";
		WebActivity pushed = Robolectric.buildActivity(WebActivity.class,
				new Intent().putExtra("Url", page).putExtra("Title", "课程更新")).setup().get();
		assertEquals(page, shadowOf((WebView) pushed.findViewById(R.id.webView)).getLastLoadedUrl());
		pushed.onBackPressed();
		// Backing out of a pushed page opens the messages screen rather than just finishing.
		assertEquals(MsgActivity.class.getName(), shadowOf(pushed).getNextStartedActivity().getComponent().getClassName());

		UserWarningWebActivity warning = Robolectric.buildActivity(UserWarningWebActivity.class,
				new Intent().putExtra("uid", "10001").putExtra("username", "lihua")).setup().get();
		WebView web = (WebView) warning.findViewById(R.id.exam_web_webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("uid=10001"));
		// The bridge object is fetched by its JavaScript name, and its close method is called by
		// reflection, as page script would call it.
		Object exam = shadowOf(web).getJavascriptInterface("exam");
		Method close = exam.getClass().getDeclaredMethod("close");
		close.setAccessible(true);
		close.invoke(exam);
		// Idling the main looper runs any work that close queued before finishing is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(warning.isFinishing());
	}
}
