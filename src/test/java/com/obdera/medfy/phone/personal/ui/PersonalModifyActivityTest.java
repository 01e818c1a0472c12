package com.obdera.medfy.phone.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.personal.PersonalRoute;
import com.obdera.medfy.phone.personal.widget.holder.PasswordHolder;

/** PersonalModifyActivity as the profile's rows open it: password change and the edits it refuses. */
@RunWith(RobolectricTestRunner.class)
public class PersonalModifyActivityTest {
	@Rule
	public StandIn standIn = new StandIn();

	/** Opens the profile from the Me tab, taps the row and starts the edit screen it asks for. */
	private static PersonalModifyActivity edit(String label) throws Exception {
		PersonalActivity me = PersonalRoute.meTab();
		PersonalRoute.tap(me.findViewById(R.id.tv_btn_user_personInfo));
		PersonalInfoActivity profile = PersonalRoute.start(shadowOf(me).getNextStartedActivity());
		PersonalRoute.row(profile.getWindow().getDecorView(), label).performClick();
		// The rows start the edit screen for a result, so its intent comes from
		// getNextStartedActivityForResult.
		return PersonalRoute.start(shadowOf(profile).getNextStartedActivityForResult().intent);
	}

	private static void changePassword(PersonalModifyActivity screen, String old, String now) throws Exception {
		// The form is the first fragment's view: child 0 holds the old password, child 1 the new
		// one, and child 2 submits; each input row keeps its PasswordItemHolder as its tag.
		ViewGroup form = (ViewGroup) screen.getSupportFragmentManager().getFragments().get(0).getView();
		((PasswordHolder.PasswordItemHolder) form.getChildAt(0).getTag()).passwordInput.setText(old);
		((PasswordHolder.PasswordItemHolder) form.getChildAt(1).getTag()).passwordInput.setText(now);
		form.getChildAt(2).performClick();
		StandIn.settle();
		StandIn.await(() -> true);
	}

	@Test
	public void passwordChangeReachesTheStandInAndAsksForANewLogin() throws Exception {
		String uid = PersonalRoute.logIn("lihua", "secret1");
		PersonalModifyActivity screen = edit("密码修改");

		changePassword(screen, "secret1", "secret22");

		assertEquals("secret22", PersonalRoute.user(uid, "password"));
		assertFalse(PageExtra.isLogin());
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login intent uses EXTRA_LOGOUT as both the key and the value, and the edit screen
		// finishes itself.
		assertEquals("EXTRA_LOGOUT", login.getStringExtra("EXTRA_LOGOUT"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void refusedEditsChangeNothing() throws Exception {
		String uid = PersonalRoute.logIn("lihua", "secret1");
		PersonalModifyActivity screen = edit("密码修改");
		// "abc" has 3 characters, under the 6 to 15 that the toast names.
		changePassword(screen, "secret1", "abc");
		assertEquals("新密码由6～15位数字或字母组成", ShadowToast.getTextOfLatestToast());
		// "wrong12" is a valid length, so this refusal comes from the old password not matching.
		changePassword(screen, "wrong12", "secret22");
		assertEquals("原密码输入错误", ShadowToast.getTextOfLatestToast());
		assertEquals("secret1", PersonalRoute.user(uid, "password"));

		screen = edit("昵称");
		((EditText) screen.findViewById(R.id.et_modify)).setText("  ");
		screen.getRightView().performClick();
		// A nickname of only spaces counts as empty: the toast asks for one and the screen stays
		// open.
		assertEquals("请输入您的昵称", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}
}
