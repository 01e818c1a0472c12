/*
 * Tests TabMainActivity through Shell. First, the four tab titles and the screen each tab index
 * opens. Second, how a tab chosen through a new intent is saved only by the second back press,
 * then restored on the next start for a logged-in user. AppPreferences' LAST_TAB key holds the
 * saved tab between starts.
 */
package com.obdera.medfy.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.obdera.frame.StandIn;
import com.obdera.frame.extra.AppPreferences;
import com.obdera.medfy.phone.app.Shell;
import com.obdera.medfy.phone.faq.ui.AnswerMainActivity;
import com.obdera.medfy.phone.health.ui.SafeProtectedActivity;
import com.obdera.medfy.phone.personal.ui.PersonalActivity;

/** The shell's tabs: their screens, the tab kept at exit, and the tab another screen asks for. */
@RunWith(RobolectricTestRunner.class)
public class TabMainActivityTest {
	@Rule
	public StandIn standIn = new StandIn();

	@After
	public void exit() {
		Shell.exit();
	}

	@Test
	public void tabsOpenTheirScreens() throws Exception {
		// No login here: the tabs and their screens are the same for a guest.
		TabMainActivity main = (TabMainActivity) Shell.start();
		assertTrue(Shell.texts(main).containsAll(java.util.List.of("课堂", "问答", "发现", "我的")));
		// Shell.tab(main, i) switches to tab i and returns the screen it opens. Indexes 0 to 3
		// match the title order checked above.
		assertTrue(Shell.tab(main, 0) instanceof CourseFirstActivity);
		assertTrue(Shell.tab(main, 1) instanceof AnswerMainActivity);
		assertTrue(Shell.tab(main, 2) instanceof SafeProtectedActivity);
		assertTrue(Shell.tab(main, 3) instanceof PersonalActivity);
	}

	@Test
	public void secondBackKeepsTheTabThatALoggedInUserSeesNextStart() throws Exception {
		Shell.login("lihua", "secret1");
		TabMainActivity main = (TabMainActivity) Shell.start();
		// Delivering EXTRA_TAB_INDEX through onNewIntent switches the running activity to that tab
		// without starting a new one.
		main.onNewIntent(new Intent(main, TabMainActivity.class).putExtra("EXTRA_TAB_INDEX", 2));
		assertEquals(2, main.getTabHost().getCurrentTab());

		// The first back press only shows the toast. LAST_TAB reads as the default 0, so nothing
		// is saved yet.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(com.obdera.medfy.phone.R.string.click_back_button), ShadowToast.getTextOfLatestToast());
		assertEquals(0, AppPreferences.getInstance().getInt("LAST_TAB", 0));
		// The second back press finishes the activity and saves the current tab, 2.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertEquals(2, AppPreferences.getInstance().getInt("LAST_TAB", 0));

		// A new start reads LAST_TAB and opens on tab 2 rather than 0.
		assertEquals(2, ((TabMainActivity) Shell.start()).getTabHost().getCurrentTab());
	}
}
