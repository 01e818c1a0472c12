package com.obdera.medfy.phone.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.personal.PersonalRoute;

import backend.Backend;

/** FeedbackActivity (设置 → 意见反馈): the opinion reaches the stand-in; one out of the 6 to 300 characters does not. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
	@Rule
	public StandIn standIn = new StandIn();

	private static void send(FeedbackActivity screen, String content, String phone) throws Exception {
		((EditText) screen.findViewById(R.id.feedbackMessageEditText)).setText(content);
		((EditText) screen.findViewById(R.id.feedbackPhoneEditText)).setText(phone);
		screen.findViewById(R.id.rightButton).performClick();
		StandIn.settle();
		StandIn.await(() -> true);
	}

	@Test
	public void feedbackReachesTheStandInAndTooShortDoesNot() throws Exception {
		SettingMainActivity settings = PersonalRoute.settings();
		settings.findViewById(R.id.feedback_setting).performClick();
		FeedbackActivity screen = PersonalRoute.start(shadowOf(settings).getNextStartedActivity());

		send(screen, "短", "13800000000");
		// A one-character opinion is below the six-character minimum, so the upload path has
		// recorded nothing.
		assertEquals(0, Backend.received("/analysisApi/uploadFeedback.shtm").size());

		send(screen, "播放页面的讲义看不清楚", "13800000000");
		// Waiting for exactly one entry also shows that the short attempt before it added none.
		StandIn.await(() -> Backend.received("/analysisApi/uploadFeedback.shtm").size() == 1);
		List<Map<String, String>> sent = Backend.received("/analysisApi/uploadFeedback.shtm");
		assertEquals("播放页面的讲义看不清楚", sent.get(0).get("content"));
	}
}
