/*
 * Volley POST request that sends a user's uid, with a signed and time-stamped set of parameters,
 * to the analysis API's OFFLINE_USE_TIME path. It reads the JSON reply into ContentValues holding
 * code, result and msg. Volley takes the address from getUrl and the form body from getParams, and
 * passes the parsed values to the listener.
 */
package com.obdera.frame.extra;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.config.SiteConfig;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineUseTimeRequest extends Request<ContentValues> {

	private Context context;
	private String uid;
	private Properties config;
	private Listener<ContentValues> listener;

	private String tag = "GetOffLineUseTime";

	@Override
	protected void deliverResponse(ContentValues response) {
		notifyListener(response);
	}

	public OfflineUseTimeRequest(Context context, String uid,
			ErrorListener errorListener, Listener<ContentValues> listener) {
		super(Method.POST, "", errorListener);
		this.uid = uid;
		this.context = context;
		this.listener = listener;
		// The properties are captured here, so ConfigManager must be loaded before the request is
		// built.
		config = ConfigManager.getInstance().getProperties();
	}

	@Override
	protected Response<ContentValues> parseNetworkResponse(
			NetworkResponse response) {

		Response<ContentValues> result = null;
		try {
			ContentValues conValues = null;
			if (response != null) {
				// The charset follows the Content-Type header, with Volley's default when the
				// header names none.
				conValues = parseJson(new String(response.data,
						HttpHeaderParser.parseCharset(response.headers)));
			}
			result = Response.success(conValues,
					HttpHeaderParser.parseCacheHeaders(response));

		} catch (Exception e) {
			result = Response.error(new ParseError(e));
		}
		return result;

	}

	protected void notifyListener(ContentValues contentValues) {
		if (listener != null) {
			listener.onResponse(contentValues);
		}
	}

	@Override
	public String getUrl() {
		String url = config.getProperty("analysisapi")
				+ config.getProperty("OFFLINE_USE_TIME");
		return url;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {

		// The fixed values type "2" and platformSource "1" are signed with the current time and
		// app version, in the order type, time, version, platformSource and suffix. The same time
		// and version are also sent, so the signature matches the body.
		Map<String, String> map = new HashMap<String, String>();
		String time = DateUtils.now();
		String platformSource = "1", type = "2";
		String seed = type + time + DeviceUtils2.getAppVersion(context)
				+ platformSource + "YOUR_SIGN_SALT";
		String pkey = SignUtils.sign(seed);

		map.put("time", time);
		map.put("type", type);
		map.put("platformSource", platformSource);
		map.put("version", DeviceUtils2.getAppVersion(context));
		map.put("pkey", pkey);
		map.put("siteID", SiteConfig.getSiteId());
		map.put("uid", uid);
		return map;
	}

	/**
	 * listValue is created only after the JSON parses, so malformed JSON leaves it null. The error
	 * is logged, and the null is delivered as a success rather than a ParseError. Absent fields
	 * become empty strings.
	 */
	private ContentValues parseJson(String jsonStr) {
		ContentValues listValue = null;
		String code, msg, result;

		if (null != jsonStr) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				listValue = new ContentValues();
				code = jsonObject.optString("code"); // code
				result = jsonObject.optString("result"); // result
				msg = jsonObject.optString("msg");
				listValue.put("code", code);
				listValue.put("result", result);
				listValue.put("msg", msg);
			} catch (JSONException e) {
				e.printStackTrace();
				Logger2.error(tag, e.getMessage().toString());
			}
		}

		return listValue;
	}

}
