/*
 * Fetches the list of tests from the remote service and hands the result to a MessageSink.
 * requestTests builds a GET URL signed with the current time and queues a Volley JSON request with
 * tag "d". On success, parseTests turns the testInfo array into MenstualDisaseEntity objects. A
 * list is sent as what 0 with obj set to the list. A code other than 1, a missing testInfo, a
 * JSONException or a network error each send what 2, and a network error also shows a toast.
 */
package com.obdera.medfy.phone.health.remote;

import android.content.Context;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.health.entity.MenstualDisaseEntity;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.utils.AppConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenstualDisaseLoader {

	private MessageSink handler;
	private Context context;

	public MenstualDisaseLoader(Context context, MessageSink handler) {
		this.context = context;
		this.handler = handler;
	}

	public void requestTests() {
		Map<String, String> params = new HashMap<String, String>();
		String time = DateUtils.formatDate(new Date());
		// pkey signs the time string plus the test-info key, and that same time value is sent as
		// the time parameter.
		String pkey = SignUtils.sign(time + AppConfig.getTestInfoKey());
		params.put("pkey", pkey);
		params.put("time", time);
		// Asks for items 0 through 1000 in one request.
		params.put("startIndex", "0");
		params.put("endIndex", "1000");
		String url = AppConfig.getServiceTimeBaseUrl()
				+ "/newApi/other/ws/getTestInfo.shtm";
		String finalUrl = StringUtils.buildUrl(url, params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, finalUrl, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						handleResponse(response);
					}

					public void handleResponse(JSONObject response) {
						// A fresh Message is built for each response: what is 0 when a list was
						// parsed and 2 otherwise.
						Message msg = new Message();
						try {
							List<MenstualDisaseEntity> results = parseTests(response);
							// 将解析的结果发送到主线程更新UI
							if (results != null) {
								msg.obj = results;
								msg.what = 0;
							} else {
								msg.what = 2;
							}
						} catch (JSONException e) {
							msg.what = 2;
							e.printStackTrace();
						}
						handler.sendMessage(msg);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// 网络请求失败
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
						ToastUtils.showShort(context, context.getString(R.string.getNetWorkWrong));
					}
				});
		BaseApplication.getInstance().addToRequestQueue(jsonObjectRequest, "d");
	}

	public List<MenstualDisaseEntity> parseTests(JSONObject jSonObject)
			throws JSONException {
		// results stays null when testInfo is absent or JSON null, and handleResponse turns that
		// into what 2.
		List<MenstualDisaseEntity> results = null;
		if (!jSonObject.isNull("testInfo")) {
			JSONArray jsonArray = jSonObject.getJSONArray("testInfo");
			// code is checked only when testInfo is present. A code other than 1 returns null even
			// if the array has items.
			int code = Integer.parseInt(jSonObject.getString("code"));
			if (code != 1) {
				return null;
			}
			results = new ArrayList<MenstualDisaseEntity>();
			// Every field is read with getString, so an item missing any of the five keys throws
			// JSONException and the whole list is lost.
			for (int i = 0; i < jsonArray.length(); i++) {
				MenstualDisaseEntity resultFAQ = new MenstualDisaseEntity();
				JSONObject objectlogin = jsonArray.getJSONObject(i);
				String testid = objectlogin.getString("testid");
				String testname = objectlogin.getString("testname");
				String updatetime = objectlogin.getString("updatetime");
				String status = objectlogin.getString("status");
				String sequence = objectlogin.getString("sequence");
				resultFAQ.setTestid(testid);
				resultFAQ.setTestname(testname);
				resultFAQ.setUpdatetime(updatetime);
				resultFAQ.setStatus(status);
				resultFAQ.setSequence(sequence);
				results.add(resultFAQ);
			}
		}
		return results;
	}
}
