/*
 * Sends a notice fetch, a feedback form and a new-user record to Backend. It then checks the
 * stored notices, the parameters Backend received and the toast shown as the activity closes.
 */
package com.obdera.frame.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.obdera.frame.StandIn;
import com.obdera.frame.extra.AppPreferences;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.model.FeedbackInfo;

import backend.Backend;

/** Notices, feedback and the new-user record sent to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadsTest {
	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void noticesAreFetchedAndKept() throws Exception {
		// The full notice URL is the preference key under which the reply text is kept.
		final String key = ConfigManager.getInstance().getProperty("manageapi") + "/analysisApi/getPrompt.shtm";
		NoticeManager.getInstance().fetchNotice();
		// Waits until the stored text holds listPrompt, then expects a login_tip entry in it.
		StandIn.await(() -> AppPreferences.getInstance().getString(key, "").contains("listPrompt"));
		assertTrue(AppPreferences.getInstance().getString(key, "").contains("login_tip"));
	}

	@Test
	public void feedbackIsSentThenTheScreenCloses() throws Exception {
		// A bare activity is enough; its finishing is the sign that the submit round has ended.
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new FeedbackSubmitter(activity).submit(new FeedbackInfo("视频无法播放", "lihua@medical.example"));
		StandIn.await(() -> activity.isFinishing());

		List<Map<String, String>> sent = Backend.received("/analysisApi/uploadFeedback.shtm");
		assertEquals("视频无法播放", sent.get(0).get("content"));
		assertEquals("lihua@medical.example", sent.get(0).get("email"));
		// The latest toast must be the feedback_success string.
		assertEquals(activity.getString(com.obdera.medfy.phone.R.string.feedback_success),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newUserIsRecorded() throws Exception {
		// The first argument arrives as uid and the second as memberid.
		new AUserRegister(RuntimeEnvironment.getApplication()).register("10001", "lihua");
		StandIn.await(() -> !Backend.received("/analysisApi/user/insertUser.shtm").isEmpty());
		Map<String, String> sent = Backend.received("/analysisApi/user/insertUser.shtm").get(0);
		assertEquals("10001", sent.get("uid"));
		assertEquals("lihua", sent.get("memberid"));
	}
}
