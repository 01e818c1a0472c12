package com.obdera.medfy.phone.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.AccountInfo;
import com.obdera.medfy.phone.personal.PersonalRoute;

/** AccountSafeActivity (Me tab → 账号安全) and the history devices it opens, from the stand-in's logins. */
@RunWith(RobolectricTestRunner.class)
public class AccountSafeActivityTest {
	@Rule
	public StandIn standIn = new StandIn();

	private static AccountSafeActivity open() throws Exception {
		PersonalActivity me = PersonalRoute.meTab();
		PersonalRoute.tap(me.findViewById(R.id.ll_zhaq));
		// tap() cleared the earlier started intents, so the next started activity is the one the
		// 账号安全 row launched.
		return PersonalRoute.start(shadowOf(me).getNextStartedActivity());
	}

	@Test
	public void showsTheBoundDeviceAndTheLoginHistory() throws Exception {
		PersonalRoute.logIn("lihua", "secret1");
		AccountSafeActivity safe = open();

		ViewGroup devices = (ViewGroup) safe.findViewById(R.id.ll_shouquan_shebei);
		// A single login from this phone gives exactly one bound-device row, named with
		// Build.MODEL and marked by tv_self.
		assertEquals(1, devices.getChildCount());
		assertEquals(Build.MODEL, ((TextView) devices.getChildAt(0).findViewById(R.id.tv_first_sb_name)).getText().toString());
		assertEquals(View.VISIBLE, devices.getChildAt(0).findViewById(R.id.tv_self).getVisibility());

		safe.findViewById(R.id.tv_btn_lsdlsb).performClick();
		// The history button starts HistotyDeviceActivity, which lists the same single login as
		// AccountInfo items.
		HistotyDeviceActivity history = PersonalRoute.start(shadowOf(safe).getNextStartedActivity());
		ListView list = (ListView) history.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(Build.MODEL, ((AccountInfo) list.getAdapter().getItem(0)).getValue());
	}

	@Test
	public void aRefusedListShowsThisPhoneAlone() throws Exception {
		PersonalRoute.logIn("lihua", "secret1");
		standIn.start(); // the stand-in forgets the session's token: the list is refused

		ViewGroup devices = (ViewGroup) open().findViewById(R.id.ll_shouquan_shebei);
		// Even when the device list is refused, the screen still builds one row, holding this
		// phone's model.
		assertEquals(1, devices.getChildCount());
		assertEquals(Build.MODEL, ((TextView) devices.getChildAt(0).findViewById(R.id.tv_first_sb_name)).getText().toString());
	}
}
