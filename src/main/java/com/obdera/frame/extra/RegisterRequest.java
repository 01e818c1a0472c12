/*
 * Volley POST request that registers a user account. The constructor captures the form fields and
 * the configuration Properties. getUrl and getParams supply the endpoint and a signed form body.
 * The XML reply is parsed into ContentValues, and when its code is 0 the returned uid is submitted
 * through AToken. Volley calls parseNetworkResponse with the raw reply, and deliverResponse later
 * passes a successful result to the optional listener.
 */
package com.obdera.frame.extra;

import android.content.ContentValues;
import android.content.Context;
import android.util.Xml;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.AToken;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DeviceUtils2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParser;

/**
 * 用户注册请求
 * 
 * Title: RegisterRequest.java
 */
public class RegisterRequest extends Request {
	
	private String username;
	private String password;
	private Context context;

	private Properties properties;

	private Response.Listener<ContentValues> listener;

	private String realName;

	private String mobile;

	private String platformSource;
	/**
	 * Sent as the flag parameter and also appended last to the signed text, so the two always
	 * carry the same value.
	 */
	private String flag = "1";
	private String bind;

	/**
	 * 响应成功的回调
	 */
	@Override
	protected void deliverResponse(Object response) {
		// The cast holds because parseNetworkResponse builds successful responses only from
		// ContentValues.
		notifyListener((ContentValues) response);

	}

	/**
	 * RegisterRequest Constructor
	 * 
	 * @param context
	 *            上下文环境
	 * @param bind
	 *            是否绑定
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @param realName
	 *            真实姓名
	 * @param mobile
	 *            手机
	 * @param platformSource
	 *            账号来源
	 * @param errorListener
	 *            错误回调
	 * @param listener
	 *            回调函数
	 */
	public RegisterRequest(Context context, String bind, String username,
			String password, String realName, String mobile,
			String platformSource, Response.ErrorListener errorListener,
			Response.Listener<ContentValues> listener) {
		// The empty address given to the superclass is bypassed, because getUrl is overridden to
		// return one built from the properties.
		super(Method.POST, "", errorListener);
		this.context = context;
		this.username = username;
		this.password = password;
		this.realName = realName;
		this.mobile = mobile;
		this.platformSource = platformSource;
		this.bind = bind;
		// The configuration supplies courseapi, USER_REGISTER, domain and PERSONAL_KEY3 for getUrl
		// and getParams.
		this.properties = ConfigManager.getInstance().getProperties();
		this.listener = listener;
	}

	protected void notifyListener(ContentValues result) {
		if (listener == null) {
			return;
		}
		listener.onResponse(result);
	}

	@Override
	public String getUrl() {
		// Plain string concatenation, so a missing property would show up as the text null inside
		// the address.
		return properties.getProperty("courseapi")
				+ properties.getProperty("USER_REGISTER");
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();

		String domain = properties.getProperty("domain");
		String memberkey = properties.getProperty("PERSONAL_KEY3");
		// The signed text is, in order: trimmed username, configured domain, password, the literal
		// android, the PERSONAL_KEY3 property, and flag. The username parameter below is trimmed
		// the same way, so the sent name matches the signed one.
		String pkey = SignUtils.sign(username.trim() + domain + password
				+ "android" + memberkey + flag);

		params.put("mid", DeviceUtils2.getDeviceId(context));
		params.put("username", username.trim());
		params.put("domain", BaseApplication.emailDomain);
		params.put("passwd", password);
		params.put("memberlevel", "android");
		params.put("realname", realName.trim());
		params.put("mobile", mobile);
		params.put("bind", bind);
		params.put("memberkey", "YOUR_MEMBER_KEY");
		params.put("appKey", DeviceUtils2.getAppKey(context));
		params.put("flag", flag);
		params.put("platformSource", platformSource);

		params.put("version", DeviceUtils2.getVersionName(context));
		params.put("level", DeviceUtils2.getMemberLevel(context));
		params.put("pkey", pkey);
		return params;
	}

	@Override
	protected Response<ContentValues> parseNetworkResponse(NetworkResponse resp) {
		Response<ContentValues> ret = null;
		// A null response leaves ret null.
		if (resp != null) {
			try {
				// parseValues returns null when the XML cannot be read.
				ContentValues values = parseValues(new ByteArrayInputStream(
						resp.data));

				// Only a code of 0 submits the returned uid through AToken, and this happens
				// before the result is wrapped.
				if (values.getAsString("code").equals("0")) {
					AToken token = new AToken(context);
					token.submit(values.getAsString("uid"));
				}
				if (values != null) {
					ret = Response.success(values,
							HttpHeaderParser.parseCacheHeaders(resp));
				} else {
					ret = Response.error(new VolleyError());
				}
			} catch (Exception e) {
				// Any exception from parsing or token submission becomes a Volley error, which
				// goes to the error listener instead of the listener.
				ret = Response.error(new VolleyError(e));
			}
		}
		return ret;
	}

	/**
	 * 解析注册返回的XML数据(code, ssouid, sid)
	 * 
	 * @param is
	 * @return
	 */
	private ContentValues parseValues(InputStream is) {
		// Walks the pull events once. The ContentValues is created at START_DOCUMENT, so it exists
		// before any tag is read.
		XmlPullParser parser = Xml.newPullParser();
		ContentValues values = null;
		try {
			parser.setInput(is, "UTF-8");
			Logger2.debug("request", parser.toString());
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
					.next()) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					values = new ContentValues();
					break;
				case XmlPullParser.START_TAG:
					// Tag names match without regard to case. ssouid is stored under the key uid,
					// which is the key parseNetworkResponse reads. nextText reads the element's
					// text and leaves the parser on its end tag.
					if (parser.getName().equalsIgnoreCase("code")) {
						values.put("code", parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("ssouid")) {
						values.put("uid", parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("sid")) {
						values.put("sid", parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:

					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure discards what was already collected and returns null.
			values = null;
		}
		return values;
	}

}
