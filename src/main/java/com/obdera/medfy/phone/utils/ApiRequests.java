/*
 * Sends two signed form POSTs through Volley and stores parts of their JSON replies in PageExtra,
 * and loads images with Glide. Each request signs a string that ends with the current Unix time in
 * seconds using SignUtils.sign, sends that time next to the signature, and queues the request on
 * the application's shared queue. activateSecretUser stores the server's bbsuid as the login name.
 * requestToken sends whatever login name PageExtra holds when it is called, such as the one
 * activateSecretUser stored, and stores the returned token. Both methods return before any reply
 * arrives, so PageExtra changes only later, inside the listeners.
 */
package com.obdera.medfy.phone.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.ModelApplication;
import com.obdera.medfy.phone.faq.view.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequests {
	/**
	 * 查询秘密用户是否激活请求
	 */
	public static void activateSecretUser(final String ssouid,
			ContentValues result, final Context context) {
		try {
			// The "result" entry must hold a JSON string whose "ssouid" field is forwarded; a
			// missing or malformed value throws into the outer catch, so nothing is queued.
			String resultstr = (String) result.get("result");
			JSONObject object = new JSONObject(resultstr);
			String str = object.optString("ssouid");
			// The id that is sent and signed is the passed ssouid with the configured "domain"
			// property appended.
			String userId = ssouid
					+ ConfigManager.getInstance().getProperties().getProperty("domain");
			Log.e("--->ssouid是--", userId);
			// The same seconds string is both part of the signed text and the "time" parameter, so
			// the two must come from this one value.
			String time = String.valueOf((System.currentTimeMillis() / 1000));
			String keyStr = userId
					+ ConfigManager.getInstance().getProperties().getProperty("Seed") + time;
			String key = SignUtils.sign(keyStr);
			final Map<String, String> params = new HashMap<String, String>();
			params.put("ssouid", userId);
			params.put("", str);
			params.put("time", time);
			params.put("vcode", key);
			String url = ConfigManager.getInstance().getProperties().getProperty("headUrl")
					+ ConfigManager.getInstance().getProperties().getProperty("ACTIVATEWOMAN");

			// Method 1 is Volley's POST; the form body comes from the getParams override below,
			// which returns the map built above.
			com.android.volley.toolbox.StringRequest postRequest = new com.android.volley.toolbox.StringRequest(
					1 /* POST */, url, new com.android.volley.Response.Listener() {
						@Override
						public void onResponse(Object arg0) {
							handleResponse((String) arg0);
						}

						public void handleResponse(String arg0) {
							Log.e("MyUtils--->秘密用户激活请求成功!", arg0);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(arg0);
								int code = jsonObject.optInt("code");
								// Codes -1, -2 and -3 show the server's "msg" in a toast, which
								// needs the context to be an Activity; codes 0 and 1 store the
								// login name; any other code does nothing.
								switch (code) {
								case -1:
									new ToastView().toast((Activity) context,
											R.drawable.nvren_pop_alert_btn,
											jsonObject.optString("msg"));
									break;
								case -2:
									new ToastView().toast((Activity) context,
											R.drawable.nvren_pop_alert_btn,
											jsonObject.optString("msg"));
									break;
								case -3:
									new ToastView().toast((Activity) context,
											R.drawable.nvren_pop_alert_btn,
											jsonObject.optString("msg"));
									break;
								case 1:
								case 0:
									// getString throws when "bbsuid" is absent, and the catch
									// below then leaves the stored login name unchanged.
									PageExtra.setLoginName(jsonObject.getString("bbsuid"));
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new com.android.volley.Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							Log.e("", "");
							
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
					return params;
				}
			};
			// Queuing is the last step; the listeners run only after the server replies.
			BaseApplication.getInstance().addRequest(postRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Token验证请求
	 */
	public static void requestToken() {
		final String url = ConfigManager.getInstance().getProperty("headUrl")
				+ "/interfaces/mobile.getToken.php";
		String time = String.valueOf((System.currentTimeMillis() / 1000));
		// Here the signed text is the "pkey" property followed by the time, with no user id in it.
		String keyStr = ConfigManager.getInstance().getProperty("pkey") + time;
		String key = SignUtils.sign(keyStr);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("siteid", "518");
		// Read at call time, so a login name stored later is not part of this request.
		params.put("uid", PageExtra.getLoginName());
		params.put("applytime", time);
		params.put("key", key);
		com.android.volley.toolbox.StringRequest postRequest = new com.android.volley.toolbox.StringRequest(
				1 /* POST */, url, new com.android.volley.Response.Listener() {
					@Override
					public void onResponse(Object arg0) {
						handleResponse((String) arg0);
					}
					public void handleResponse(String arg0) {
						Log.e("MyUtils发帖Token验证请求成功!--->", arg0);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(arg0);
							int code = jsonObject.optInt("code");
							// Only code 1 replaces the token; on any other code, or on a network
							// error, the previous token stays.
							if(code==1){
								PageExtra.setToken(jsonObject.optString("token"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.e("MyUtils发帖Token验证请求失败!!", "");
						
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
				return params;
			}
		};
		BaseApplication.getInstance().addRequest(postRequest);

	}
	public static void loadImage(Context context,ImageView img,String url,int img_id){
		// Uses the application context, not the passed one, and shows img_id both while the image
		// loads and when it fails.
		Glide.with(ModelApplication.getInstance().getApplicationContext())
		.load(url).placeholder(img_id)
		.error(img_id).into(img);
	}

}
