/*
 * Volley login request. The constructor encrypts the password, getUrl puts the signed login
 * parameters into the query string, and getParams sends only the encrypted password in the POST
 * body. parseResponse reads the JSON reply into ContentValues and stores the sid from every parsed
 * reply in AppPreferences. When code is "0" it also records the login with AnalysisAgent, submits
 * an AToken for the user and saves the uid. The signature uses the token kept in AppPreferences,
 * and the request also sends the stored long time.
 */
package com.obdera.frame.extra;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.analysis.AnalysisAgent;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.AToken;
import com.obdera.frame.analysis.BaseTokenFetcher;
import com.obdera.frame.crypto.PasswordUtils;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends Request<ContentValues> {

	private String username;
	private String password;
	private String appName;

	private Context context;

	private Properties config;

	private Listener<ContentValues> listener;

	private String tag = "LoginRequest";

	public static boolean loggingIn = false;

	@Override
	protected void deliverResponse(ContentValues response) {
		notifyListener(response);
	}

	public LoginRequest(Context context, String username, String password,
			ErrorListener errorListener, Listener<ContentValues> listener) {
		super(Method.POST, "", errorListener);
		this.context = context;
		this.username = username;
		// Encrypted once here. buildParams signs this same encrypted text and getParams sends it
		// as passwd, so both use one value.
		this.password = PasswordUtils.encrypt(password);
		appName = BaseApplication.defaultKey;
		this.listener = listener;
		config = ConfigManager.getInstance().getProperties();
	}

	@Override
	protected Response<ContentValues> parseNetworkResponse(
			NetworkResponse response) {

		Response<ContentValues> result = null;
		try {
			ContentValues conValues = null;
			if (response != null) {
				String responseStr = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				conValues = parseResponse(responseStr);
			}
			result = Response.success(conValues,
					HttpHeaderParser.parseCacheHeaders(response));

		} catch (Exception e) {
			// Logs the failure under tag before wrapping it in a ParseError.
			Logger2.error(tag, e.toString());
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
		if (AppPreferences.getInstance().getToken().equals("")) {

			new BaseTokenFetcher() {
				@Override
				public void onTokenReceived() {

					buildParams();
				}
			}.requestToken(context);
		}

		// Each call builds a new query, with a new random value, from courseapi plus the
		// USER_LOGIN path.
		String url = StringUtils.buildUrl(config.getProperty("courseapi")
				+ config.getProperty("USER_LOGIN"), buildParams());

		return url;
	}

	/**
	 * 密码放在POST请求体中，不放在URL里
	 */
	@Override
	protected Map<String, String> getParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("passwd", password);
		return map;
	}

	/**
	 * The pkey seed joins username, domain, encrypted password, "android", PERSONAL_KEY1 and the
	 * stored token, in that order, so changing any of them or their order changes pkey. mid,
	 * mname, version and appkey come from DeviceUtils2, and midtype falls back to "unknow".
	 */
	private Map<String, String> buildParams() {
		Map<String, String> map = new HashMap<String, String>();
		String seed = username + config.getProperty("domain") + password
				+ "android" + config.getProperty("PERSONAL_KEY1")
				+ AppPreferences.getInstance().getToken();
		String pkey = SignUtils.sign(seed);
		String ltime = AppPreferences.getInstance().getLongTime();
		map.put("ltime", ltime);
		map.put("appname", appName);
		map.put("domain", config.getProperty("domain"));
		map.put("memberlevel", "android");
		map.put("memberkey", "YOUR_MEMBER_KEY");
		map.put("mid", DeviceUtils2.getMid(context));
		map.put("mname", DeviceUtils2.getMachineName(context));
		map.put("midtype", AppPreferences.getInstance().getMidType());
		map.put("newVersion", "1");
		map.put("pkey", pkey);
		map.put("username", username);
		map.put("version", DeviceUtils2.getAppVersion(context));
		map.put("appkey", DeviceUtils2.getAppKey(context));
		map.put("random", String.valueOf(new Random().nextLong()));
		return map;
	}

	/**
	 * A null or empty reply returns null, which parseNetworkResponse still delivers as a success.
	 * Missing JSON fields become empty strings through optString, and the raw reply is kept under
	 * "result". Malformed JSON is rethrown so that it ends as a ParseError.
	 */
	private ContentValues parseResponse(String response) {
		ContentValues listValue = null;
		Logger2.debug(tag, response);
		String code, uid, username, sid, fullName, imgurl, schoolID, notify, mobilePhone, email;
		if (StringUtils.isNotEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				listValue = new ContentValues();
				code = jsonObject.optString("code"); // code
				uid = jsonObject.optString("ssouid"); // ssouid
				username = jsonObject.optString("username"); // username
				sid = jsonObject.optString("sid"); // sid
				// Saved before code is checked, so a failed login also overwrites the stored sid,
				// with an empty string when the field is absent.
				AppPreferences.getInstance().setString("sid", sid);
				fullName = jsonObject.optString("fullname"); // fullname
				imgurl = jsonObject.optString("iconUrl"); // img
				schoolID = jsonObject.optString("schoolID"); // schoolID
				notify = jsonObject.optString("notify");
				mobilePhone = jsonObject.optString("mobilePhone");
				email = jsonObject.optString("email");
				listValue.put("code", code);
				listValue.put("uid", uid);
				listValue.put("username", username);
				listValue.put("sid", sid);
				listValue.put("fullName", fullName);
				listValue.put("imgurl", imgurl);
				listValue.put("schoolID", schoolID);
				listValue.put("notify", notify);
				listValue.put("mobilePhone", mobilePhone);
				listValue.put("email", email);
				listValue.put("result", response);

				/***
				 * 登陆判断，通知服务器
				 */
				// 0 为登陆成功
				if (code.equals("0")) {
					// Analytics failures are caught and printed, so they cannot stop the token
					// request and uid save that follow.
					try {
						/**
						 * 登录接口返回信息通知云平台用户登录
						 */
						Log.d("test","collectLoginInfo="+uid);
						AnalysisAgent.recordLogin(uid, username);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 获取Token
					new AToken(context).submit(uid);
					AppPreferenceUtil.setUid(uid);// 用来统计上次登录用户
				} else if ("-12".equals(code)) {

					// Code "-12" is only reported to AnalysisAgent; no token is requested and the
					// uid is not saved.
					try {
						/**
						 * 禁止用户登录
						 */
						Log.d("test","preventUserLogin="+uid);
						AnalysisAgent.recordPreventLogin(uid, username);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Logger2.error(tag, e.toString());
				throw new RuntimeException(e);
			}
		}
		return listValue;
	}
}
