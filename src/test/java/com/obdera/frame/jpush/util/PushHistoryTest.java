/*
 * Reads push history through the StandIn rule. JpushListRequest for user 10001 returns a msgList
 * of three entries, with the newest first. The pushID of the second entry is then passed to
 * JpushDetailRequest, so the list and the detail must agree on ids. An id the backend does not
 * know ends the request with an error whose message carries "code = 0".
 */
package com.obdera.frame.jpush.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obdera.frame.StandIn;
import com.obdera.frame.StandIn.Reply;
import com.obdera.frame.jpush.model.JpushDetail;

/** Push history as JPushMsgFragment reads it: the latest messages, then one message's detail. */
@RunWith(RobolectricTestRunner.class)
public class PushHistoryTest {
	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void listAndDetailAreRead() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Reply<JSONObject> list = new Reply<JSONObject>();
		// The same Reply serves as both the answer and the error listener. StandIn.send returns
		// what that Reply received, and msgList is read from it.
		JSONArray messages = StandIn.send(new JpushListRequest(context, "10001", null, 0, 20, list, list), list)
				.getJSONArray("msgList");
		assertEquals(3, messages.length());
		JSONObject newest = messages.getJSONObject(0);
		assertEquals("直播提醒", newest.getString("title"));
		assertEquals("2024-05-20 10:00:00", newest.getString("pushDate"));

		Reply<JpushDetail> detail = new Reply<JpushDetail>();
		// Asks for the detail by the second entry's pushID rather than a fixed id, so the title
		// check depends on the list's order.
		JpushDetail second = StandIn.send(new JpushDetailRequest(context, messages.getJSONObject(1).getString("pushID"),
				detail, detail), detail);
		assertEquals("课程更新", second.getTitle());
		assertTrue(second.getContent().contains("妇产科学"));
	}

	@Test
	public void unknownMessageIsAnError() throws Exception {
		Reply<JpushDetail> detail = new Reply<JpushDetail>();
		// The request is queued on the application's request queue directly rather than through
		// StandIn.send. It is awaited on detail.done, and the failure is then read from
		// detail.error.
		com.obdera.frame.activity.BaseApplication.getInstance().addToRequestQueue(
				new JpushDetailRequest(RuntimeEnvironment.getApplication(), "99", detail, detail));
		StandIn.await(() -> detail.done);
		assertTrue(detail.error.getMessage().contains("code = 0"));
	}
}
