/*
 * Drives two SMS-code screens by starting them directly with an intent, typing into their fields
 * and clicking their buttons. The code to type is read back from the Backend, which records each
 * SMS under /sms/ plus the phone number, so a test must request a code before calling sms. Results
 * are checked on the Backend's user record through PersonalRoute.user. The reset test follows the
 * chain of screens the flow opens: code check, then password reset, then login.
 */
package com.obdera.medfy.phone.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.personal.PersonalRoute;
import com.obdera.medfy.phone.personal.util.ModifyItem;

import backend.Backend;

/** The screens (unreached) that check an SMS code of the stand-in: password reset and phone change. */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeScreensTest {
	@Rule
	public StandIn standIn = new StandIn();

	private static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The code the stand-in last sent to phone. */
	private static String sms(String phone) throws Exception {
		// Settles first so the code request has reached the Backend. The last entry is taken
		// because a phone may get several codes, and an empty list makes get(-1) throw.
		StandIn.settle();
		List<Map<String, String>> sent = Backend.received("/sms/" + phone);
		return sent.get(sent.size() - 1).get("code");
	}

	@Test
	public void aWrongCodeIsRefusedAndTheRightOneResetsThePassword() throws Exception {
		String uid = PersonalRoute.logIn("lihua", "secret1");
		PersonalRoute.logIn("wangwu", "secret2"); // the phone's last user is another one
		GetMsmCodeActivity sms = PersonalRoute.start(new Intent(RuntimeEnvironment.getApplication(), GetMsmCodeActivity.class));
		type(sms, R.id.etUserName, "lihua");
		type(sms, R.id.etPhoneNum, "13800000000");
		sms.findViewById(R.id.btnGetCode).performClick();
		String code = sms("13800000000");

		type(sms, R.id.etCode, "x" + code);
		PersonalRoute.tap(sms.findViewById(R.id.btnConfirm));
		// A wrong code starts no activity for result, so the reset screen is not reached.
		assertNull(shadowOf(sms).getNextStartedActivityForResult());

		type(sms, R.id.etCode, code);
		PersonalRoute.tap(sms.findViewById(R.id.btnConfirm));
		// The right code opens the reset screen for result; the same intent is kept so its result
		// can be handed back later.
		Intent resetting = shadowOf(sms).getNextStartedActivityForResult().intent;
		ResetPwdActivity reset = PersonalRoute.start(resetting);
		type(reset, R.id.etPwd, "newpass1");
		reset.findViewById(R.id.btnReset).performClick();
		// Waits until the Backend's user record holds the new password.
		StandIn.await(() -> "newpass1".equals(PersonalRoute.user(uid, "password")));
		assertFalse(ModifyItem.modifyPassword(uid, "newpass1", code).contains("newpass1")); // it goes in the body
		// The reset screen finishes only after a delay, so a second of looper time runs before
		// checking it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(reset.isFinishing());

		// Feeds the reset screen's result code and data back to the code screen, which then starts
		// the login.
		shadowOf(sms).receiveResult(resetting, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
		Intent login = shadowOf(sms).getNextStartedActivity();
		// The login intent is resolved through the package manager and given the resolved class
		// name, so the screen started next has an explicit class.
		ResolveInfo screen = sms.getPackageManager().resolveActivity(login, PackageManager.MATCH_DEFAULT_ONLY);
		LoginActivity form = PersonalRoute.start(login.setClassName(sms, screen.activityInfo.name));
		// The login form is filled with the user who reset the password, not wangwu, the device's
		// last user.
		assertEquals("lihua", ((EditText) form.findViewById(R.id.login_username)).getText().toString());
		type(form, R.id.login_password, "newpass1");
		form.findViewById(R.id.login_submit).performClick();
		// Logging in with the new password sets the global uid to lihua's.
		StandIn.await(() -> uid.equals(PageExtra.getUid()));
	}

	@Test
	public void phoneChangeWithTheSmsCodeReachesTheStandIn() throws Exception {
		String uid = PersonalRoute.logIn("lihua", "secret1");
		PhoneChangeActivity change = PersonalRoute.start(new Intent(RuntimeEnvironment.getApplication(), PhoneChangeActivity.class));
		type(change, R.id.personal_phone, "13900000000");
		change.findViewById(R.id.personal_identify_btn).performClick();
		// The identify button requests the code, which is read from the Backend and typed into the
		// code field.
		type(change, R.id.personal_ver, sms("13900000000"));

		change.findViewById(R.id.rightButton).performClick();
		StandIn.settle();
		// After settling, the Backend's record holds the new mobile number and the screen is
		// closing.
		assertEquals("13900000000", PersonalRoute.user(uid, "mobile"));
		assertTrue(change.isFinishing());
	}
}
