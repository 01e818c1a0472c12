package com.obdera.medfy.phone.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.ui.widget.ExitDialog;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.personal.PersonalRoute;
import com.obdera.medfy.phone.personal.mine.PersonalFragment;

/** The Me tab (tab 3 of TabMainActivity) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {
	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void showsTheLoggedInUserWithTheVipLevelOfTheStandIn() throws Exception {
		String uid = PersonalRoute.logIn("lihua", "secret1");
		// Without a purchase the stored level is "0" (see the broadcast test); the purchase of
		// subject 1101 lifts it to "1".
		PersonalRoute.buy(uid, "1101");
		PersonalActivity me = PersonalRoute.meTab();
		// the level arrives after the first pass and shows on the next resume
		StandIn.await(() -> "1".equals(MedfyPreferences.getInstance().getFullName(uid)));
		// Called directly to rerun the resume step, which reads the stored level into the name
		// row.
		me.onResume();

		TextView name = (TextView) me.findViewById(R.id.tv_user_name);
		assertEquals("lihua", name.getText().toString());
		// The drawable on the right of the name is what the test checks for the VIP level.
		assertNotNull(name.getCompoundDrawables()[2]);
		assertEquals(View.VISIBLE, me.findViewById(R.id.btn_log_out).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.iv_btn_login).getVisibility());
	}

	@Test
	public void logoutEndsTheSessionOnTheStandInAndOpensLogin() throws Exception {
		String uid = PersonalRoute.logIn("lihua", "secret1");
		PersonalActivity me = PersonalRoute.meTab();
		String sid = PersonalRoute.user(uid, "sid");
		// Cleared so that the next started activity can only come from the logout.
		shadowOf(me).clearNextStartedActivities();

		PersonalRoute.tap(me.findViewById(R.id.btn_log_out));
		ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
		dialog.getViews().confirmButton.performClick();
		StandIn.await(() -> !sid.equals(PersonalRoute.user(uid, "sid")));

		assertFalse(PageExtra.isLogin());
		// Besides starting login, the tab swaps the logout button for the login one.
		assertEquals(LoginActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, me.findViewById(R.id.iv_btn_login).getVisibility());
	}

	@Test
	public void entriesNeedingALoginAskForOneFirst() throws Exception {
		PersonalActivity.clearUserData(RuntimeEnvironment.getApplication()); // no one logged in
		PersonalActivity me = PersonalRoute.meTab();
		shadowOf(me).clearNextStartedActivities();

		PersonalRoute.tap(me.findViewById(R.id.ll_zhaq));
		// No screen starts; a dialog asking for a login is shown instead.
		assertNull(shadowOf(me).getNextStartedActivity());
		ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
		assertEquals("请先登录", dialog.getViews().messageView.getText().toString());
		dialog.getViews().confirmButton.performClick();

		Intent login = shadowOf(me).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login intent carries, in CLASS_EXTRA, the class that the 账号安全 row would have opened.
		assertEquals(AccountSafeActivity.class, login.getSerializableExtra("CLASS_EXTRA"));
	}

	@Test
	public void theBroadcastAsksTheStandInForTheVipLevelAgain() throws Exception {
		String uid = PersonalRoute.logIn("lihua", "secret1");
		PersonalActivity me = PersonalRoute.meTab();
		// Waiting for "0" first makes sure the initial level request is done before the purchase,
		// so the later "1" can only come from the broadcast.
		StandIn.await(() -> "0".equals(MedfyPreferences.getInstance().getFullName(uid)));
		PersonalRoute.buy(uid, "1101");

		me.sendBroadcast(new Intent("personalActivity"));
		StandIn.await(() -> "1".equals(MedfyPreferences.getInstance().getFullName(uid)));
	}

	@Test
	public void accountShowsTheStandInsAccountPage() throws Exception {
		String uid = PersonalRoute.logIn("lihua", "secret1");
		PersonalRoute.buy(uid, "1101");
		PersonalActivity me = PersonalRoute.meTab();
		PersonalRoute.tap(me.findViewById(R.id.ll_zh));
		AccountActivity account = PersonalRoute.start(shadowOf(me).getNextStartedActivity());

		String page = PersonalRoute.page(account);
		// Passing the page as the message prints all of it on failure; the 内科学 item appears
		// because of the 1101 purchase.
		assertTrue(page, page.contains("用户名: lihua") && page.contains("<li>内科学</li>"));
	}

	@Test
	public void theOtherMePageOpensSettingsAndLogsOut() throws Exception {
		String uid = PersonalRoute.logIn("lihua", "secret1");
		String sid = PersonalRoute.user(uid, "sid");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// PersonalFragment is hosted in a plain FragmentActivity, outside TabMainActivity;
		// commitNow attaches it at once, so its rows exist for the lookups below.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PersonalFragment()).commitNow();
		View page = host.findViewById(android.R.id.content);

		PersonalRoute.tap(PersonalRoute.row(page, "设置"));
		assertEquals(SettingMainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		PersonalRoute.tap(PersonalRoute.row(page, "退出该账号"));
		((ExitDialog) ShadowDialog.getLatestDialog()).getViews().confirmButton.performClick();
		StandIn.await(() -> !sid.equals(PersonalRoute.user(uid, "sid")));
		assertFalse(PageExtra.isLogin());
		Intent login = shadowOf(host).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The fragment marks its login intent with from=personal.
		assertEquals("personal", login.getStringExtra("from"));
	}
}
