package com.obdera.medfy.phone.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.Shell;
import com.obdera.medfy.phone.health.ui.MyBodyInfoActivity;
import com.obdera.medfy.phone.health.ui.MyMowaseceActivity;
import com.obdera.medfy.phone.login.LoginActivity;


/** 魔鬼身材: editing the measures needs a login, and the form checks the height before sending. */
@RunWith(RobolectricTestRunner.class)
public class BodyMeasuresTest {

	@Rule
	public StandIn standIn = new StandIn();

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	@Test
	public void editingNeedsLoginAndAHeightInRange() throws Exception {
		MyMowaseceActivity body = HealthRoute.start(HealthRoute.tap(HealthRoute.discovery(), "魔鬼身材"));
		body.findViewById(R.id.relayout1).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(body).getNextStartedActivity().getComponent().getClassName());

		assertTrue(Shell.login("body_user", "secret1").length() > 0);
		body.findViewById(R.id.relayout1).performClick();
		MyBodyInfoActivity form = HealthRoute.start(shadowOf(body).getNextStartedActivity());
		form.findViewById(R.id.actionButton).performClick();
		assertEquals("你好，身高是必填项", ShadowToast.getTextOfLatestToast());
		type(form, R.id.myweight_height, "200");
		form.findViewById(R.id.actionButton).performClick();
		assertEquals("你好，身高在150cm-190cm之间", ShadowToast.getTextOfLatestToast());

		assertTrue(!form.isFinishing());
	}
}
