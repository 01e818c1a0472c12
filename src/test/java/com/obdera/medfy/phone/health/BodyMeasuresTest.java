/*
 * Walks 魔鬼身材 from the discovery grid through its login gate, the measures form and the updated
 * summary. A tap on relayout1 with no user logged in only starts LoginActivity. After Shell.login,
 * the same tap opens MyBodyInfoActivity, whose action button checks the height before it saves.
 * The form finishes only once the save's reply has been settled. A fresh MyMowaseceActivity then
 * shows the saved values with one decimal place.
 */
package com.obdera.medfy.phone.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.Shell;
import com.obdera.medfy.phone.health.ui.MyBodyInfoActivity;
import com.obdera.medfy.phone.health.ui.MyMowaseceActivity;
import com.obdera.medfy.phone.login.LoginActivity;


/** 魔鬼身材: editing the measures needs a login, the form checks the height, and the saved measures are compared. */
@RunWith(RobolectricTestRunner.class)
public class BodyMeasuresTest {

	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * Sets the text straight on the EditText, so the form's click handler reads exactly this
	 * string.
	 */
	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	@Test
	public void savedMeasuresAreComparedWithTheReference() throws Exception {
		ShadowView.setUseRealViewAnimations(true); // the form's sending spinner turns until the reply
		MyMowaseceActivity body = HealthRoute.start(HealthRoute.tap(HealthRoute.discovery(), "魔鬼身材"));
		body.findViewById(R.id.relayout1).performClick();
		// Only the class name of the next started intent is checked; the login screen itself is
		// never created.
		assertEquals(LoginActivity.class.getName(), shadowOf(body).getNextStartedActivity().getComponent().getClassName());

		// A non-empty return from Shell.login counts as success, and it changes what the next
		// relayout1 tap starts.
		assertTrue(Shell.login("body_user", "secret1").length() > 0);
		body.findViewById(R.id.relayout1).performClick();
		MyBodyInfoActivity form = HealthRoute.start(shadowOf(body).getNextStartedActivity());
		form.findViewById(R.id.actionButton).performClick();
		// The empty height is rejected before any range check is made.
		assertEquals("你好，身高是必填项", ShadowToast.getTextOfLatestToast());
		type(form, R.id.myweight_height, "200");
		form.findViewById(R.id.actionButton).performClick();
		// 200 lies above the 190 upper bound, so the form refuses it and must stay open.
		assertEquals("你好，身高在150cm-190cm之间", ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());

		type(form, R.id.myweight_height, "165");
		type(form, R.id.myweight_normweight, "55");
		form.findViewById(R.id.actionButton).performClick();
		// Settling lets the save's reply arrive; finishing is only checked after it.
		StandIn.settle();
		assertTrue(form.isFinishing());
		// Back on 魔鬼身材: the measures the stand-in keeps, beside the reference for 165 cm.
		MyMowaseceActivity again = HealthRoute.start(new Intent(body.getIntent()));
		// The values arrive asynchronously. A typed 165 is shown as the float 165.0 followed by
		// CM.
		StandIn.await(() -> text(again, R.id.mybodyinfo_height).equals("165.0CM"));
		assertEquals("完美", text(again, R.id.mybodyinfo));
		assertEquals("55.0KG", text(again, R.id.mybodyinfo_bodyweight));
		assertEquals("165.0CM", text(again, R.id.mowasece_height));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
