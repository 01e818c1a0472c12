/*
 * Volley GET request that asks the portal API whether a username exists, using the command
 * ucChkExist. getUrl puts all parameters, including a time-stamped signature, into the query
 * string. The XML reply is reduced to the text of its code element, which is the String delivered
 * to the listener; a reply that cannot be parsed reaches the error listener as a ParseError.
 */
package com.obdera.frame.extra;

import android.content.ContentValues;
import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class CheckUserExistRequest extends Request<String> {

	private String username;

	private Listener<String> listener;

	public CheckUserExistRequest(String username, ErrorListener errorListener,
			Listener<String> listener) {
		// getUrl replaces the empty URL given to super and rebuilds the query, with a fresh time,
		// each time Volley asks for it.
		super(Method.GET, "", errorListener);
		this.username = username;
		this.listener = listener;
	}

	/**
	 * parseXml turns any parse failure into null, which is reported here as a ParseError with no
	 * cause. A reply with no code element still succeeds, with a null string.
	 */
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {

		Response<String> result = null;
		try {

			if (response != null) {
				InputStream inputStream = new ByteArrayInputStream(
						response.data);

				ContentValues items = parseXml(inputStream);

				String userExist = null;
				if (items != null) {
					userExist = items.getAsString("code");
					result = Response.success(userExist,
							HttpHeaderParser.parseCacheHeaders(response));
				} else {
					result = Response.error(new ParseError());
				}
			}
		} catch (Exception e) {
			result = Response.error(new ParseError(e));
		}
		return result;
	}

	@Override
	protected void deliverResponse(String response) {
		notifyListener(response);
	}

	protected void notifyListener(String response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	public String getUrl() {
		return StringUtils.buildUrl(ConfigManager.getInstance().getProperties().getProperty("portalapi") + "/api/index.php", buildParams());
	}

	/**
	 * The username is trimmed once and used for both the signature and the sent value, so the two
	 * always match. The username must not be null.
	 */
	private Map<String, String> buildParams() {
		Map<String, String> params = new HashMap<String, String>();

		String time = DateUtils.formatDate(new Date());
		String userNameCopy = username.trim();

		String cmd = "ucChkExist";
		String key = "YOUR_APP_KEY";// 固定
		// appKey + time + cmd + username
		String seed = key + time + cmd + userNameCopy;
		String pkey = SignUtils.sign(seed);

		params.put("cmd", cmd);
		params.put("username", userNameCopy);
		params.put("pkey", pkey);
		params.put("time", time);

		return params;
	}

	/**
	 * Element names match case-insensitively. code, msg, count and domainlist are kept, though
	 * only code is read above. Exceptions are printed and make the result null.
	 */
	private ContentValues parseXml(InputStream in) {
		ContentValues contentValues = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(in, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					contentValues = new ContentValues();
					break;
				case XmlPullParser.START_TAG:
					if (xmlParser.getName().equalsIgnoreCase("code")) {
						contentValues.put("code", xmlParser.nextText());
					} else if (xmlParser.getName().equalsIgnoreCase("msg")) {
						contentValues.put("msg", xmlParser.nextText());
					} else if (xmlParser.getName().equalsIgnoreCase("count")) {
						contentValues.put("count", xmlParser.nextText());
					} else if (xmlParser.getName().equalsIgnoreCase(
							"domainlist")) {
						contentValues.put("domainlist", xmlParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			contentValues = null;
		}
		return contentValues;
	}
}
