package com.obdera.frame.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obdera.frame.StandIn;
import com.obdera.frame.StandIn.Reply;
import com.obdera.frame.analysis.BaseTokenFetcher;

import backend.Backend;

/** Account requests (register, user check, login, device rebinding, offline quota) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {
	@Rule
	public StandIn standIn = new StandIn();

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		useDevice("device-a");
	}

	private void useDevice(String mid) {
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, mid);
	}

	private ContentValues register(String name, String password) throws Exception {
		Reply<ContentValues> reply = new Reply<ContentValues>();
		return StandIn.send(new RegisterRequest(context, "1", name, password, "Li Hua", "13800000000", "1",
				reply, reply), reply);
	}

	private void fetchToken() throws Exception {
		final boolean[] received = new boolean[1];
		new BaseTokenFetcher() {
			@Override
			public void onTokenReceived() {
				received[0] = true;
			}
		}.requestToken(context);
		StandIn.await(() -> received[0]);
	}

	private ContentValues login(String name, String password) throws Exception {
		Reply<ContentValues> reply = new Reply<ContentValues>();
		return StandIn.send(new LoginRequest(context, name, password, reply, reply), reply);
	}

	@Test
	public void registeredUserLogsIn() throws Exception {
		String uid = register("lihua", "secret1").getAsString("uid");
		fetchToken();

		ContentValues result = login("lihua", "secret1");

		assertEquals("0", result.getAsString("code"));
		assertEquals(uid, result.getAsString("uid"));
		assertEquals("Li Hua", result.getAsString("fullName"));
		assertEquals(result.getAsString("sid"), AppPreferences.getInstance().getString("sid", ""));
		assertEquals(uid, AppPreferenceUtil.getUid());
		// the push token is reported after the registration and again after the login
		StandIn.await(() -> Backend.received("/analysisApi/uploadToken.shtm").size() == 2);
		assertEquals(uid, Backend.received("/analysisApi/uploadToken.shtm").get(1).get("userid"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		register("lihua", "secret1");
		fetchToken();

		ContentValues result = login("lihua", "wrong");

		assertEquals("-1", result.getAsString("code"));
		assertEquals("", AppPreferenceUtil.getUid());
	}

	@Test
	public void loginWithoutTokenFetchesOne() throws Exception {
		register("lihua", "secret1");

		// Built without a token, the request fetches one; Volley may build its URL again once the
		// token is in, so this first answer is 101 or already 0.
		String first = login("lihua", "secret1").getAsString("code");
		assertTrue(first, "101".equals(first) || "0".equals(first));
		StandIn.await(() -> !AppPreferences.getInstance().getToken().isEmpty());
		StandIn.settle();
		assertEquals("0", login("lihua", "secret1").getAsString("code"));
	}

	@Test
	public void accountStaysOnItsDeviceUntilThatDeviceIsReleased() throws Exception {
		String uid = register("lihua", "secret1").getAsString("uid");
		fetchToken();
		assertEquals("0", login("lihua", "secret1").getAsString("code"));

		useDevice("device-b");
		assertEquals("-12", login("lihua", "secret1").getAsString("code"));

		Reply<ContentValues> reply = new Reply<ContentValues>();
		ContentValues changed = StandIn.send(new ChangeMidRequest(context, uid, "device-a", reply, reply), reply);
		assertEquals("0", changed.getAsString("code"));
		assertEquals("0", login("lihua", "secret1").getAsString("code"));
	}

	@Test
	public void secondRegisterFormCreatesAUserOnce() throws Exception {
		Reply<ContentValues> first = new Reply<ContentValues>();
		assertEquals("0", StandIn.send(new RegisterRequest2(context, "wangwu", "pw", "Wang Wu", "13900000000",
				first, first), first).getAsString("code"));
		Reply<ContentValues> again = new Reply<ContentValues>();
		assertEquals("-2", StandIn.send(new RegisterRequest2(context, "wangwu", "pw", "Wang Wu", "13900000000",
				again, again), again).getAsString("code"));
	}

	@Test
	public void userExistCheckAnswersForRegisteredNames() throws Exception {
		register("lihua", "secret1");
		Reply<String> known = new Reply<String>();
		assertEquals("1", StandIn.send(new CheckUserExistRequest("lihua", known, known), known));
		Reply<String> unknown = new Reply<String>();
		assertEquals("0", StandIn.send(new CheckUserExistRequest("nobody", unknown, unknown), unknown));
	}

	@Test
	public void offlineQuotaIsRead() throws Exception {
		Reply<ContentValues> reply = new Reply<ContentValues>();
		ContentValues result = StandIn.send(new OfflineUseTimeRequest(context, "10001", reply, reply), reply);
		assertEquals("1", result.getAsString("code"));
		assertEquals("4320", result.getAsString("result"));
		assertFalse(result.getAsString("msg").isEmpty());
	}
}
