/*
 * Volley POST request that registers a user at the course API's USER_REGISTER path. getParams
 * sends the account details and a pkey signature in the form body. The XML reply is parsed into
 * code, uid and sid; when code is "0", an AToken is submitted for the new uid before the values
 * reach the listener. A reply that cannot be parsed is reported as a ParseError.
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
import com.obdera.frame.analysis.AToken;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.DeviceUtils2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;

public class RegisterRequest2 extends Request<ContentValues> {

	private Context context;

	private String username;

	private String password;

	private String realName;

	private String mobile;

	private String bind;

	private Properties config;

	private Listener<ContentValues> listener;

	public RegisterRequest2(Context context, String username, String password,
			String realName, String mobile, ErrorListener errorListener,
			Listener<ContentValues> listener) {
		super(Method.POST, "", errorListener);
		this.context = context;
		this.username = username;
		this.password = password;
		this.realName = realName;
		this.mobile = mobile;
		bind = "1";
		// The properties are captured at construction, so ConfigManager must be loaded first.
		config = ConfigManager.getInstance().getProperties();
		this.listener = listener;
	}

	@Override
	protected void deliverResponse(ContentValues response) {
		notifyListener(response);
	}

	protected void notifyListener(ContentValues contentValues) {
		if (listener != null) {
			listener.onResponse(contentValues);
		}
	}

	@Override
	public String getUrl() {
		String url = config.getProperty("courseapi")
				+ config.getProperty("USER_REGISTER");
		return url;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {

		// username and realName are trimmed and must not be null, while password and mobile are
		// sent as given. The seed is the trimmed username, domain, password, "android" and
		// PERSONAL_KEY1 in that order, so the signed username equals the sent one.
		Map<String, String> map = new HashMap<String, String>();

		String domain = config.getProperty("domain");
		String personalKey = config.getProperty("PERSONAL_KEY1");
		String usernameCopy = username.trim();
		String realNameCopy = realName.trim();
		String seed = usernameCopy + domain + password + "android"
				+ personalKey;
		String pkey = SignUtils.sign(seed);

		map.put("mid", DeviceUtils2.getMid(context));
		map.put("username", usernameCopy);
		map.put("passwd", password);
		map.put("realname", realNameCopy);
		map.put("mobile", mobile);
		map.put("bind", bind);
		map.put("pkey", pkey);
		map.put("domain", domain);
		// A fresh random long is added on every getParams call.
		map.put("random", String.valueOf(new Random().nextLong()));
		map.put("memberlevel", "android");
		map.put("memberkey", "YOUR_MEMBER_KEY");

		map.put("appKey", DeviceUtils2.getAppKey(context));// 分配给应用的唯一标识
		map.put("version", DeviceUtils2.getAppVersion(context));// 版本号
		map.put("level", DeviceUtils2.getLevel(context));

		return map;
	}

	@Override
	protected Response<ContentValues> parseNetworkResponse(
			NetworkResponse response) {

		Response<ContentValues> result = null;
		try {
			if (response != null) {
				InputStream inputStream = new ByteArrayInputStream(
						response.data);

				ContentValues items = parseXml(inputStream);

				if (items != null) {

					// A reply with no code element leaves code null, and the equals call then
					// throws. The catch turns this into a ParseError, so only replies with a code
					// element reach the listener.
					String code = items.getAsString("code");
					if (code.equals("0")) {
						// 获取Token
						new AToken(context).submit(items.getAsString("uid"));
					}
					result = Response.success(items,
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

	/**
	 * Element names match case-insensitively, and the ssouid element is stored under the key
	 * "uid", which the token submission above reads. Exceptions are printed and make the whole
	 * result null rather than partial.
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
					} else if (xmlParser.getName().equalsIgnoreCase("ssouid")) {
						contentValues.put("uid", xmlParser.nextText());
					} else if (xmlParser.getName().equalsIgnoreCase("sid")) {
						contentValues.put("sid", xmlParser.nextText());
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
