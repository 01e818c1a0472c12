/*
 * Builds a signed GET request for common info from the course API and hands the parsed JSON to a
 * listener. The constructor passes an empty URL, and getUrl builds the real address on each call.
 * It joins the "courseapi" base from ConfigManager, a fixed path, and a fresh set of query
 * parameters. parseNetworkResponse decodes the body into a JSONObject on Volley's side.
 * deliverResponse then passes that object, or null, on to the listener.
 */
package com.obdera.medfy.phone.course.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 公共信息
 */
public class CommonInfoRequest extends Request {

	private String version;
	private Response.Listener<JSONObject> listener;

	@Override
	protected void deliverResponse(Object response) {

		notifyListener((JSONObject) response);

	}

	public CommonInfoRequest(String version, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// The URL given here is never used, because getUrl is overridden and computes the address
		// on demand.
		super(Method.GET, "", errorListener);
		this.version = version;
		this.listener = listener;
	}

	@Override
	public String getUrl() {
		// buildParams runs on every call, so time and random change each time and two calls return
		// different URLs.
		return StringUtils.buildUrl(
				ConfigManager.getInstance().getProperty("courseapi") + "/mapi/fuyou/common/getCommonInfo",
				buildParams());
	}

	private Map<String, String> buildParams() {
		String time = DateUtils.format(new Date());
		// The same "1" serves as platformSource below and as the first part of the signature
		// input, so the two must stay equal.
		String key = "1";
		// The signature input is, in order, key, version, time, the fixed string, then the stored
		// token. Changing any part or the order gives a different pkey.
		String pkey = SignUtils.sign(key + version + time + "YOUR_PERSONAL_KEY"
				+ MedfyPreferences.getInstance().getToken());
		Map<String, String> map = new HashMap<String, String>();
		map.put("time", time);
		map.put("pkey", pkey);
		map.put("version", version);
		map.put("ltime", MedfyPreferences.getInstance().getLongTime());
		map.put("platformSource", key);
		// nextLong can be negative, so the value may carry a leading minus sign.
		map.put("random", String.valueOf(new Random().nextLong()));
		return map;
	}

	/**
	 * A null listener is allowed; the response is then dropped.
	 */
	protected void notifyListener(JSONObject response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> result = null;
		try {
			JSONObject jobj = null;
			if (response != null) {
				// The body is decoded with the charset named in the response headers.
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				// Invalid JSON does not fail the request: parseJson returns null and that null is
				// still delivered as a success.
				jobj = parseJson(jsonString);
			}
			result = Response.success(jobj, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Only exceptions thrown outside parseJson, such as while decoding or reading cache
			// headers, become an error response.
			result = Response.error(new VolleyError(e));
		}
		return result;
	}

	/**
	 * Returns null instead of throwing when the text is not a JSON object.
	 */
	private JSONObject parseJson(String data) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

}
