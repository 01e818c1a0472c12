/*
 * Drives UpdateChecker on a plain Activity to check the ignore period. Closing the SPLASH prompt
 * sets the ignore flag. A second SPLASH check then shows no dialog, while a SETTING check still
 * shows one. Moving the ignore time ten days back lets SPLASH prompt again and clears the flag.
 * check() runs one check and reports the dialog it showed, if any.
 */
package com.obdera.frame.update;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.obdera.frame.StandIn;
import com.obdera.frame.extra.AppPreferences;

/** The self-update's ignore days, as TabMainActivity (SPLASH) and SettingMainActivity (SETTING) start it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
	@Rule
	public StandIn standIn = new StandIn();

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Runs a check with the caller's handler; returns the update dialog it showed, or null. */
	private UpdateDialog check(String mode) throws Exception {
		// Records the dialog shown before this check, so an unchanged latest dialog means the
		// check showed none.
		Dialog before = ShadowDialog.getLatestDialog();
		final int[] posted = new int[1];
		// This handler is passed to UpdateChecker. It counts each message the checker queues, so
		// the test knows an answer reached the main looper.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				// counted once queued, so that the idle below runs it
				boolean queued = super.sendMessageAtTime(msg, uptimeMillis);
				posted[0]++;
				return queued;
			}
		};
		new UpdateChecker(activity, handler, mode).start();
		// Blocks until at least one message is queued. Idling the main looper then runs it and
		// shows any dialog.
		StandIn.await(() -> posted[0] > 0);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog latest = ShadowDialog.getLatestDialog();
		return latest == before ? null : (UpdateDialog) latest;
	}

	@Test
	public void closedStartupPromptStaysQuietForTheIgnoreDays() throws Exception {
		UpdateDialog dialog = check(UpdateChecker.MODE_SPLASH);
		dialog.getUpdateView().closeButton.performClick();
		assertTrue(AppPreferences.getInstance().isUpdateIgnore());

		assertNull(check(UpdateChecker.MODE_SPLASH));
		// SETTING mode does not honour the flag, so a check the user starts still shows the
		// dialog.
		assertTrue(check(UpdateChecker.MODE_SETTING) != null);

		// Now minus 864,000,000 ms (ten days), formatted as yyyyMMdd, the form written into
		// setUpdateIgnoreTime.
		String tenDaysAgo = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 10 * 86400000L));
		AppPreferences.getInstance().setUpdateIgnoreTime(tenDaysAgo);
		// Ten days back is beyond the ignore period, so SPLASH prompts again and the flag is
		// reset.
		assertTrue(check(UpdateChecker.MODE_SPLASH) != null);
		assertTrue(!AppPreferences.getInstance().isUpdateIgnore());
	}
}
