/*
 * Sends the register, second register form, user-exist and login requests to Backend through
 * StandIn.send, which waits for each reply, and reads the returned codes. Every test starts as
 * device-a. One test checks that passwords stay out of the URLs the request builders produce.
 */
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
import com.obdera.frame.data.RequestTask;
import com.obdera.frame.model.LoginInfo;
import com.obdera.frame.model.RegisterInfo;
import com.obdera.frame.request.RequestData;
import com.obdera.frame.request.RequestType;

/** Account requests (register, user check, login without a token) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {
	@Rule
	public StandIn standIn = new StandIn();

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The secure ANDROID_ID is set to device-a before every test.
		useDevice("device-a");
	}

	private void useDevice(String mid) {
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, mid);
	}

	/**
	 * Registers an account with fixed personal fields and returns the reply's values.
	 */
	private ContentValues register(String name, String password) throws Exception {
		Reply<ContentValues> reply = new Reply<ContentValues>();
		return StandIn.send(new RegisterRequest(context, "1", name, password, "Li Hua", "13800000000", "1",
				reply, reply), reply);
	}

	/**
	 * Returns the reply's values, whose code field the tests compare.
	 */
	private ContentValues login(String name, String password) throws Exception {
		Reply<ContentValues> reply = new Reply<ContentValues>();
		return StandIn.send(new LoginRequest(context, name, password, reply, reply), reply);
	}

	@Test
	public void loginWithoutTokenFetchesOne() throws Exception {
		register("lihua", "secret1");

		// Built without a token, the request fetches one; Volley may build its URL again once the
		// token is in, so this first answer is 101 or already 0.
		String first = login("lihua", "secret1").getAsString("code");
		assertTrue(first, "101".equals(first) || "0".equals(first));
		// Waiting for the token and for every queued request keeps the fetch from overlapping the
		// second login, which must return 0.
		StandIn.await(() -> !AppPreferences.getInstance().getToken().isEmpty());
		StandIn.settle();
		assertEquals("0", login("lihua", "secret1").getAsString("code"));
	}

	@Test
	public void passwordsGoInTheRequestBodyNotTheUrl() throws Exception {
		RegisterInfo account = new RegisterInfo();
		account.username = "zhaoliu";
		account.password = "secret2";
		account.realName = "Zhao Liu";
		account.mobile = "13700000000";
		// The body is set on the enum constant's requestData field, which the builder and the task
		// below read for this request type.
		RequestType.REQUEST_RESGITER.requestData = new RequestData.RequestBodyBuilder().setFeedback(account).build();
		// The built URL must not contain the password.
		assertFalse(new RequestApi(context).buildRequest(RequestType.REQUEST_RESGITER).contains("secret2"));
		new RequestTask<Object>(RequestType.REQUEST_RESGITER).execute();
		// Waits for the register request to finish before checking that the name now exists.
		StandIn.settle();
		// the stand-in registers no account without a password
		Reply<String> check = new Reply<String>();
		assertEquals("1", StandIn.send(new CheckUserExistRequest("zhaoliu", check, check), check));

		LoginInfo login = new LoginInfo();
		login.username = "zhaoliu";
		login.password = "secret2";
		RequestType.REQUEST_LOGIN.requestData = new RequestData.RequestBodyBuilder().setFeedback(login).build();
		// Same check for login: neither the built URL nor LoginRequest's URL carries the password
		// or a passwd parameter.
		assertFalse(new RequestApi(context).buildRequest(RequestType.REQUEST_LOGIN).contains("secret2"));
		assertFalse(new LoginRequest(context, "zhaoliu", "secret2", null, null).getUrl().contains("passwd"));
	}

	@Test
	public void secondRegisterFormCreatesAUserOnce() throws Exception {
		// The first registration of a name returns 0, and a second with the same name returns -2.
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
		// A registered name answers "1" and an unknown one "0".
		assertEquals("1", StandIn.send(new CheckUserExistRequest("lihua", known, known), known));
		Reply<String> unknown = new Reply<String>();
		assertEquals("0", StandIn.send(new CheckUserExistRequest("nobody", unknown, unknown), unknown));
	}
}
