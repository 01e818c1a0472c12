/*
 * Checks two things on the shared JpushManager instance. With a retry budget of two, a call to
 * setAliasAndTags must leave retryCount at 0 once the main looper has delivered the answer.
 * setPushTime must accept 8 to 22 and throw for a start of -1 or an end of 24.
 */
package com.obdera.frame.jpush.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Alias, tags and quiet hours as JpushService sets them, through the JPush stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JpushManagerTest {

	@Test
	public void aliasAndTagsAreSetAndAnAnswerEndsTheRetries() {
		JpushManager manager = JpushManager.getInstance();
		// The budget is nonzero, so the assertion below passes only if the answer resets it.
		manager.retryCount = 2;
		manager.setAliasAndTags(RuntimeEnvironment.getApplication(), "10001",
				new LinkedHashSet<String>(Arrays.asList("major_1", "bad tag")));
		// Runs what is queued on the main looper before retryCount is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, manager.retryCount);
	}

	@Test
	public void pushHoursOutsideTheDayAreRejected() {
		Context context = RuntimeEnvironment.getApplication();
		// In-range hours come first, so the loop tests only the bounds: -1 is one below the day's
		// first hour and 24 is one past its last.
		JpushManager.getInstance().setPushTime(context, 8, 22);
		for (int[] hours : new int[][] { { -1, 22 }, { 8, 24 } }) {
			try {
				JpushManager.getInstance().setPushTime(context, hours[0], hours[1]);
				fail("accepted " + hours[0] + "-" + hours[1]);
			} catch (RuntimeException expected) {
			}
		}
	}
}
