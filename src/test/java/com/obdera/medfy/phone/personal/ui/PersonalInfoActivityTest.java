package com.obdera.medfy.phone.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.personal.PersonalRoute;
import com.obdera.medfy.phone.personal.widget.PhotoDialog;

/** PersonalInfoActivity (Me tab → 个人资料): the picker dialogs change the profile on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {
	@Rule
	public StandIn standIn = new StandIn();

	private static String value(PersonalInfoActivity screen, String label) {
		return ((TextView) PersonalRoute.row(screen.getWindow().getDecorView(), label).findViewById(R.id.tv_content))
				.getText().toString();
	}

	private static PersonalInfoActivity open() throws Exception {
		PersonalActivity me = PersonalRoute.meTab();
		PersonalRoute.tap(me.findViewById(R.id.tv_btn_user_personInfo));
		PersonalInfoActivity screen = PersonalRoute.start(shadowOf(me).getNextStartedActivity());
		StandIn.await(() -> value(screen, "邮箱").startsWith("lihua@"));
		return screen;
	}

	/** Taps the row, then the dialog's button; waits until the row shows a new value. */
	private static void pick(PersonalInfoActivity screen, String label, java.util.function.Function<Dialog, View> button)
			throws Exception {
		String before = value(screen, label);
		PersonalRoute.row(screen.getWindow().getDecorView(), label).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		StandIn.await(() -> button.apply(dialog) != null);
		StandIn.settle();
		button.apply(dialog).performClick();
		StandIn.await(() -> !before.equals(value(screen, label)));
	}

	@Test
	public void genderAreaAndBirthdayPicksAreKeptByTheStandIn() throws Exception {
		PersonalRoute.logIn("lihua", "secret1");
		PersonalInfoActivity screen = open();
		assertEquals("未填写", value(screen, "性别"));

		pick(screen, "性别", d -> ((PhotoDialog) d).getItemView(0));
		pick(screen, "所在地", d -> d.findViewById(R.id.tv_ok)); // the first province and city
		pick(screen, "生日", d -> d.findViewById(R.id.tv_ok));

		// a new screen shows what the stand-in now answers
		screen = open();
		Calendar today = Calendar.getInstance();
		assertEquals("男", value(screen, "性别"));
		assertEquals("北京 东城区", value(screen, "所在地"));
		assertEquals(String.format("%d-%02d-%02d", today.get(Calendar.YEAR) - 20, today.get(Calendar.MONTH) + 1,
				today.get(Calendar.DAY_OF_MONTH)), value(screen, "生日"));
	}
}
