package com.obdera.medfy.phone.faq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import com.obdera.frame.StandIn;
import com.obdera.frame.analysis.BaseTokenFetcher;
import com.obdera.frame.extra.AppPreferences;
import com.obdera.frame.extra.RegisterRequest;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.TabMainActivity;
import com.obdera.medfy.phone.faq.db.MedSafeOpenHelper;
import com.obdera.medfy.phone.faq.ui.AboutOtherActivity;
import com.obdera.medfy.phone.faq.view.MyReplyView;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.login.util.LoginUtil;

import backend.Backend;

/** The faq tests' shared steps: the 问答 tab as the main tabs give it, a login, the texts shown. */
final class Faq {

	/**
	 * Tab 1 of the main tabs, as TabMainActivity gives it, once its forums are shown. Its loading
	 * spinner turns until then (on a phone only while drawn); Robolectric's own animator would turn
	 * it without end, so views animate as they draw.
	 */
	static Activity openTab() throws Exception {
		ShadowView.setUseRealViewAnimations(true);
		TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		TabHost host = main.getTabHost();
		host.setCurrentTab(1);
		Activity tab = start(shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent());
		StandIn.await(() -> tab.findViewById(R.id.ll_progress).getVisibility() != View.VISIBLE);
		return tab;
	}

	/** Starts the activity an intent names, as the system would. */
	static Activity start(Intent intent) throws Exception {
		ShadowView.setUseRealViewAnimations(true);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		STARTED.put(controller.get(), controller);
		return controller.get();
	}

	private static final Map<Activity, ActivityController<? extends Activity>> STARTED = new HashMap<>();

	/** Destroys a finished screen started here, as the system does once it is gone. */
	static void close(Activity activity) {
		STARTED.remove(activity).pause().stop().destroy();
	}

	/** Runs the clock on for a while, then lets the requests finish. */
	static void idle(int millis) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		StandIn.settle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Registers a user on the stand-in and logs in as the login screen does. */
	static void login(String name) throws Exception {
		// The app keeps its database open in a static field; each test's fresh app gets a fresh one.
		Field instance = MedSafeOpenHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		StandIn.Reply<ContentValues> reply = new StandIn.Reply<>();
		StandIn.send(new RegisterRequest(RuntimeEnvironment.getApplication(), "1", name, "secret12", name, "13800000000",
				"1", reply, reply), reply);
		// The login signs with the app token, which the splash screen fetches first.
		new BaseTokenFetcher() {
			@Override
			public void onTokenReceived() {
			}
		}.requestToken(RuntimeEnvironment.getApplication());
		StandIn.await(() -> !AppPreferences.getInstance().getToken().isEmpty());
		LoginUtil login = new LoginUtil(Robolectric.buildActivity(LoginActivity.class).setup().get(), new Handler(Looper.getMainLooper()));
		login.setCredentials(name, "secret12");
		login.login();
		StandIn.await(PageExtra::isLogin);
		StandIn.settle();
	}

	/** Taps row of the tab's topic list and opens the topic detail it asks for, with its replies. */
	static Activity openTopic(Activity tab, int row) throws Exception {
		idle(500);
		((ListView) tab.findViewById(R.id.answer_xlistview)).performItemClick(null, row, 0);
		Activity topic = start(shadowOf(tab).getNextStartedActivityForResult().intent);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		idle(500);
		return topic;
	}

	/** The list of the page of type, shown after tapping its tab. */
	static ListView page(FragmentActivity about, int tab, Class<? extends Fragment> type, int list) throws Exception {
		about.findViewById(tab).performClick();
		Faq.idle(500);
		for (Fragment f : about.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (ListView) f.getView().findViewById(list);
			}
		}
		throw new AssertionError(type + " not shown");
	}

	/** The replies tab of the logged-in user's own page, as the author page's Intent opens it for this user. */
	static ListView myReplies() throws Exception {
		Intent about = new Intent(RuntimeEnvironment.getApplication(), AboutOtherActivity.class).putExtra("tab", 0)
				.putExtra("uid", PageExtra.getUid()).putExtra("nickname", PageExtra.getLoginName());
		return page((FragmentActivity) start(about), R.id.myReply_tab, MyReplyView.class, R.id.myreply_listview);
	}

	/** 提问 on the 问答 tab: the PostActivity it opens (forum 164), with text typed in. */
	static Activity ask(String text) throws Exception {
		Activity tab = openTab();
		tab.findViewById(R.id.actionButton).performClick();
		Activity post = start(shadowOf(tab).getNextStartedActivity());
		((EditText) post.findViewById(R.id.bbs_post_content)).setText(text);
		return post;
	}

	/** Types text into a reply footer's box and taps 回复. */
	static void reply(Activity page, String text) throws Exception {
		((EditText) page.findViewById(R.id.replytext)).setText(text);
		page.findViewById(R.id.artical_reply).performClick();
		idle(500);
	}

	/** Pulls the list down from its top as a finger does, and lets the refresh finish. */
	static void pull(ListView list) throws Exception {
		float[] ys = { 100, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent event = MotionEvent.obtain(0, 0, actions[i], 10, ys[i], 0);
			list.onTouchEvent(event);
			event.recycle();
		}
		idle(500);
	}

	/** The texts of every row of a list, laid out tall enough to hold them all. */
	static String rows(AbsListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 20000);
		return texts(list);
	}

	/** Puts a topic by another user into the stand-in's forum 164, last answered at time (test data only). */
	static void forumTopic(String id, String title, String time) throws Exception {
		Field field = Backend.class.getDeclaredField("store");
		field.setAccessible(true);
		Object store = field.get(null);
		Method put = store.getClass().getDeclaredMethod("put", String.class, String.class, Map.class);
		put.setAccessible(true);
		Map<String, String> topic = new HashMap<String, String>();
		String[] fields = { "topicid", id, "forumid", "164", "uid", "40009", "nickname", "路人", "topictitle", title,
				"content", title, "addtime", time, "lastuid", "40009", "lastnickname", "路人", "lasttime", time, "views", "0",
				"replies", "0", "top", "0", "digest", "0", "ttid", "" };
		for (int i = 0; i < fields.length; i += 2) {
			topic.put(fields[i], fields[i + 1]);
		}
		put.invoke(store, "topics", id, topic);
	}

	/** A small picture file in the app's cache, as the album or the camera leaves one. */
	static File picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The view of the window opened last (a popup menu, a dialog). */
	@SuppressWarnings("unchecked")
	static View topWindow() throws Exception {
		Class<?> type = Class.forName("android.view.WindowManagerGlobal");
		Field views = type.getDeclaredField("mViews");
		views.setAccessible(true);
		List<View> shown = (List<View>) views.get(type.getMethod("getInstance").invoke(null));
		return shown.get(shown.size() - 1);
	}

	/** The text of the latest toast, plain or ToastView's own view. */
	static String toast() {
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		Toast last = toasts.get(toasts.size() - 1);
		return last.getView() == null ? ShadowToast.getTextOfLatestToast() : texts(last.getView());
	}

	/** The texts of the shown views under this one, joined by '|'. */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
