/*
 * Fetches a token from Backend through BaseTokenFetcher and through the static TokenFetcher, and
 * checks what each leaves in AppPreferences.
 */
package com.obdera.frame.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obdera.frame.StandIn;
import com.obdera.frame.extra.AppPreferences;

/** The token reply's paramValue is decrypted and token, longtime and timeout are stored. */
@RunWith(RobolectricTestRunner.class)
public class TokenFetcherTest {
	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void baseFetcherStoresTheDecryptedToken() throws Exception {
		// A one-element array lets the anonymous callback set a flag that the await lambda reads.
		final boolean[] received = new boolean[1];
		new BaseTokenFetcher() {
			@Override
			public void onTokenReceived() {
				received[0] = true;
			}
		}.requestToken(RuntimeEnvironment.getApplication());
		StandIn.await(() -> received[0]);
		AppPreferences prefs = AppPreferences.getInstance();
		assertFalse(prefs.getToken().isEmpty());
		// The timeout is kept as the string "7200" under token_timeout_new.
		assertEquals("7200", prefs.getString("token_timeout_new", ""));
	}

	@Test
	public void staticFetcherStoresTheDecryptedToken() throws Exception {
		TokenFetcher.requestToken(RuntimeEnvironment.getApplication());
		// There is no callback here, so a stored longtime signals completion before the token is
		// checked.
		StandIn.await(() -> !AppPreferences.getInstance().getLongTime().isEmpty());
		assertFalse(AppPreferences.getInstance().getToken().isEmpty());
	}
}
