/*
 * Volley POST request that reports a device's mid for a user to the portal's changeMid.php
 * endpoint, and turns the XML reply into ContentValues holding code and msg. Volley takes the
 * address from getUrl and the form body from getParams. It runs parseNetworkResponse off the main
 * thread, then passes the result to deliverResponse, which forwards it to the listener.
 */
package com.obdera.frame.extra;

import android.content.ContentValues;
import android.content.Context;
import android.util.Xml;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.DeviceUtils2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChangeMidRequest extends Request<ContentValues> {
	/**
	 * Read when the object is built, so ConfigManager must already hold a "portalapi" property.
	 * getUrl returns this field in place of the empty string given to super.
	 */
	private String url = ConfigManager.getInstance().getProperties().getProperty("portalapi") + "/interface/changeMid.php";
	private Context context;
	private String ssoUid;
	private String appName;
	private String mid;
	private Listener<ContentValues> listener;

	public ChangeMidRequest(Context context, String ssoUid, String mid,
			ErrorListener errorListener, Listener<ContentValues> listener) {
		super(Method.POST, "", errorListener);
		this.context = context;
		this.ssoUid = ssoUid;
		this.mid = mid;
		appName = BaseApplication.defaultKey;
		this.listener = listener;
	}

	/**
	 * The charset comes from the Content-Type header and falls back to UTF-8. Any failure,
	 * including XML errors rethrown by parseXml, becomes a ParseError for the error listener.
	 */
	@Override
	protected Response<ContentValues> parseNetworkResponse(
			NetworkResponse response) {
		Response<ContentValues> result = null;
		try {
			ContentValues items = null;
			if (response != null) {
				items = parseXml(new String(response.data, HttpHeaderParser
						.parseCharset(response.headers, "UTF-8")));
			}
			result = Response.success(items,
					HttpHeaderParser.parseCacheHeaders(response));

		} catch (Exception e) {
			result = Response.error(new ParseError(e));
		}

		return result;
	}

	@Override
	protected void deliverResponse(ContentValues response) {
		notifyListener(response);
	}

	protected void notifyListener(ContentValues response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	public String getUrl() {
		return this.url;
	}

	/**
	 * pkey signs ssoUid, mid and appName followed by "android" and a fixed suffix, so it changes
	 * whenever any of the three sent values changes.
	 */
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> map = new HashMap<String, String>();

		String seed = ssoUid + mid + appName;
		String pkey = SignUtils.sign(seed + "androidYOUR_SIGN_SALT");

		map.put("memberlevel", "android");
		map.put("memberkey", "YOUR_MEMBER_KEY");
		map.put("ssouid", ssoUid);
		map.put("mid", mid);
		map.put("appname", appName);
		map.put("version", DeviceUtils2.getAppVersion(context));
		map.put("pkey", pkey);
		return map;
	}

	/**
	 * Re-encodes the decoded string as UTF-8 for the pull parser. The map is created at
	 * START_DOCUMENT and filled from code or msg elements at any depth; a later duplicate
	 * overwrites an earlier one. Parser errors escape as RuntimeException, and a null string
	 * yields null.
	 */
	private ContentValues parseXml(String resultString) {
		ContentValues contentValues = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			if (resultString != null) {
				xmlParser.setInput(
						new ByteArrayInputStream(resultString.getBytes("utf-8")),
						"utf-8");

				int evtType = xmlParser.getEventType();
				while (evtType != XmlPullParser.END_DOCUMENT) {
					switch (evtType) {
					case XmlPullParser.START_DOCUMENT:
						contentValues = new ContentValues();
						break;
					case XmlPullParser.START_TAG:
						if (xmlParser.getName().equals("code")) {
							contentValues.put("code", xmlParser.nextText());
						} else if (xmlParser.getName().equals("msg")) {
							contentValues.put("msg", xmlParser.nextText());
						}
						break;
					}
					evtType = xmlParser.next();
				}
			}

		} catch (XmlPullParserException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		return contentValues;

	}

}
