/*
 * Fetches the current user's profile and keeps two of its fields locally. syncProfile checks
 * connectivity, then queues a Volley GET on the application's request queue, to the UserData URL
 * from LoadConfigManager. The response is parsed on callback: the sign goes to PageExtra and the
 * nickname to MedfyPreferences.
 */
package com.obdera.medfy.phone.personal.util;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.app.request.LoadConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户资料，保存签名和昵称
 */
public class ExitHelper {

	private static String loadUserData(Context ctx) {
		// The URL depends only on DataType.UserData; ctx is not used in building it.
		String key = LoadConfigManager.getInstance().getUrl(DataType.UserData);
		Logger2.log("request", "用户签名" + key);
		return key;
	}

	/**
	 * 获取用户资料，保存签名和昵称
	 */
	public static void syncProfile(Context mContext) {
		// When offline, nothing is queued and the stored sign and nickname keep their old values.
		if (NetworkUtils.isConnected(mContext)) {
			StringRequest stringRequest = new StringRequest(loadUserData(mContext),
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							parseProfile(response);
						}

						private void parseProfile(String profile) {
							try {
								JSONObject jsonObject = new JSONObject(profile);
								String code = jsonObject.getString("code");
								// Only code "1" updates anything; a missing key or malformed JSON
								// raises JSONException, which is caught below.
								if (code.equals("1")) {
									String udata = jsonObject.getString("userdata");
									if (!udata.equals("")) {
										JSONObject userdata = new JSONObject(udata);
										// Both values are read before either is stored, so a
										// missing "nickName" leaves the sign unchanged too.
										String sign = userdata.getString("sign");
										String note = userdata.getString("nickName");
										PageExtra.setSign(sign);
										MedfyPreferences.getInstance().setNickname(note);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						// Network and server errors are dropped, with nothing logged or retried.
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			BaseApplication.getInstance().addToRequestQueue(stringRequest);
		}
	}

}
