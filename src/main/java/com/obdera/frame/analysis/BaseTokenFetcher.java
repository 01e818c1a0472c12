/*
 * Requests an access token from the configured token endpoint, stores it, and then calls a hook
 * that each subclass defines. buildTokenUrl signs a set of request fields and puts the signature
 * plus the plain fields into the query string, and requestToken sends that URL through the
 * application's shared Volley queue. On a JSON code of "1", the listener decrypts paramValue with
 * PasswordUtils and reads token, longtime and timeout. It saves all three in AppPreferences before
 * it calls onTokenReceived. JSON or decryption failures are printed and swallowed, and network
 * errors are only logged, so in those cases the hook never runs.
 */
package com.obdera.frame.analysis;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.PasswordUtils;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.AppPreferences;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.SignatureUtils;
import com.obdera.frame.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseTokenFetcher {

	/**
	 * Runs only after token, longtime and timeout have all been saved, so implementations can read
	 * them back from AppPreferences.
	 */
	public abstract void onTokenReceived();

	/**
	 * Returns as soon as the request is queued; the result arrives later through the listeners
	 * below.
	 */
	public void requestToken(final Context context) {
		String tokenUrl = buildTokenUrl(context);
		StringRequest request = new StringRequest(tokenUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String code = jsonObject.getString("code");
						// Any other code, or a missing code key that throws into the catch, ends
						// handling without storing anything or calling the hook.
						if ("1".equals(code)) {
							String paramValue = PasswordUtils.decrypt(jsonObject
									.getString("paramValue"));
							JSONObject tokenRespsone = new JSONObject(
									paramValue);
							if (tokenRespsone != null) {
								String token = tokenRespsone.getString("token");
								String longTime = tokenRespsone
										.getString("longtime");
								String timeout = tokenRespsone
										.getString("timeout");
								// The three values must be stored before the hook, because
								// WatchDogThread's hooks read the long time and token from
								// preferences.
								AppPreferences.getInstance().setToken(token);
								AppPreferences.getInstance().setLongTime(
										longTime);
								AppPreferences.getInstance().setTokenTimeout(
										timeout);
								onTokenReceived();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Logger2.error("TOKEN_API_ERROR", arg0.toString());
			}
		});
		BaseApplication.getInstance().addToRequestQueue(request);

	}
	/**
	 * Static and free of instance state, so it can be called without a fetcher; each call uses the
	 * current time, so two calls give different signatures.
	 */
	public static String buildTokenUrl(Context context){
		String timeStr = DateUtils.format(new Date());
		String platformSource = "1";
		String versionName = SignatureUtils.getPackageInfo(context).versionName;
		String appKey = DeviceUtils2.getAppKey(context);
		// The signature input joins, with no separators, platform source, version name, time, the
		// configured SSO_PRIVATE_KEY and app key. For example, with version 2.3.0 the input starts
		// "12.3.0", then the formatted time. The receiving side must join them in this same order.
		String sign = SignUtils.sign(platformSource + versionName + timeStr
				+ ConfigManager.getInstance().getConfig().getProperty("SSO_PRIVATE_KEY")
				+ appKey);
		Map<String, String> tokenParam = new HashMap<String, String>();
		tokenParam.put("pkey", sign);
		tokenParam.put("platformSource", platformSource);
		tokenParam.put("version", versionName);
		tokenParam.put("time", timeStr);
		tokenParam.put("appkey", appKey);
		// The endpoint is the courseapi property followed directly by GET_TOKEN_API, so any slash
		// between them must come from the configured values.
		String tokenUrl = ConfigManager.getInstance().getConfig().getProperty("courseapi")
				+ ConfigManager.getInstance().getConfig().getProperty("GET_TOKEN_API");
		tokenUrl = StringUtils.buildUrl(tokenUrl, tokenParam);
		return tokenUrl;
	}
}
