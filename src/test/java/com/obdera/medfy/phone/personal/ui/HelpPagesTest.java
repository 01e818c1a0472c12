package com.obdera.medfy.phone.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.obdera.frame.StandIn;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.personal.PersonalRoute;

/** The help pages nothing opens (unreached), started with the extras their code reads. */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {
	@Rule
	public StandIn standIn = new StandIn();

	private static <T extends Activity> T open(Class<T> type, Intent extras) throws Exception {
		// setClass fills in the component on the same intent, which keeps every extra that was put
		// on it.
		return PersonalRoute.start(extras.setClass(RuntimeEnvironment.getApplication(), type));
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.titlebarTextView)).getText().toString();
	}

	@Test
	public void protocolAndQuestionPagesLoadTheStandInsPages() throws Exception {
		ProtocolActivity terms = open(ProtocolActivity.class, new Intent().putExtra("title", "条款"));
		assertEquals("示例学院服务条款", title(terms));
		assertTrue(PersonalRoute.page(terms).contains("用户协议"));

		// Adding setting=true switches to the about layout: the passed title is shown, and
		// about_text4 holds the about_suggest3 string.
		ProtocolActivity about = open(ProtocolActivity.class, new Intent().putExtra("title", "关于").putExtra("setting", true));
		assertEquals("关于", title(about));
		assertEquals(about.getString(R.string.about_suggest3), ((TextView) about.findViewById(R.id.about_text4)).getText().toString());

		QuestionActivity question = open(QuestionActivity.class,
				new Intent().putExtra("page", ConfigManager.getInstance().getProperty("flow")).putExtra("title", "常见问题"));
		assertEquals("常见问题", title(question));
		assertTrue(PersonalRoute.page(question).contains("流量说明"));
	}

	@Test
	public void helpCentreTogglesDebuggingClearsTheCacheAndChecksTheNetwork() throws Exception {
		// Turned off first, so the next assertion proves that opening the screen turns logging on.
		Logger2.enabled = false;
		SettingHelpActivity help = open(SettingHelpActivity.class, new Intent());
		assertTrue(Logger2.enabled); // switched on when opened
		help.findViewById(R.id.debugButton).performClick();
		// One click turns logging off again, and the label changes to offer 启用调试.
		assertEquals(false, Logger2.enabled);
		assertEquals("启用调试", ((TextView) help.findViewById(R.id.rb_textview)).getText().toString());

		help.findViewById(R.id.clear_cache).performClick();
		// The success message is searched for inside the toast's view; assertNotNull fails if no
		// TextView there holds it.
		assertNotNull(PersonalRoute.text(ShadowToast.getLatestToast().getView(), help.getString(R.string.setting_clear_cache_success)));
		help.findViewById(R.id.online_check).performClick();
		// The network check only starts NetWorkActivity; the test checks the class in that intent
		// without starting it.
		assertEquals(NetWorkActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
	}
}
