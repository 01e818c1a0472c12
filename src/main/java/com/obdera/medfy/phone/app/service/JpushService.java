/*
 * Fetches the current user's push tags from the course API and registers them in JPush, with the
 * user id as alias, then stops itself. onCreate sends one signed Volley request, but only when the
 * network is up and a user is logged in; otherwise the service stops at once. Every outcome,
 * including an empty body or a network error, goes through saveTags, which adds a version-code tag
 * and reapplies the push hours before stopSelf. The service cannot be bound.
 */
package com.obdera.medfy.phone.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.jpush.util.JpushManager;
import com.obdera.frame.jpush.util.VersionUtils;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 推送服务，用于获取推送的tag 
 */
public class JpushService extends Service {
	/**
	 * Created in requestPushTags and stopped and released in onDestroy, so its lifetime follows
	 * the service.
	 */
	private RequestQueue mQueue;
	@Override
	public IBinder onBind(Intent arg0) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 是否联网
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())
				&& PageExtra.isLogin()) {
			requestPushTags(PageExtra.getUid());
		}else{
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}
		super.onDestroy();
	}

	/** 
	 * @Description: 请求服务器的推送的tag 
	 */
	private void requestPushTags(final String uid) {
		Properties prop = ConfigManager.getInstance().getProperties();
		String apiPath = prop.getProperty("courseapi")
				+ prop.getProperty("GET_PUSH_TAGS");
		Map<String, String> params = new HashMap<String, String>();
		String time = DateUtils.formatDate(new Date());
		// The signature covers, in this order, the uid, the formatted current time, the
		// PERSONAL_KEY3 config value and the stored token; the same time string is sent below as
		// "time".
		String keystr = uid
				+ time
				+ ConfigManager.getInstance().getProperties()
						.getProperty("PERSONAL_KEY3")
				+ MedfyPreferences.getInstance().getToken();
		String pkey = SignUtils.sign(keystr);
		params.put("ltime", MedfyPreferences.getInstance().getLongTime());
		params.put("pkey", pkey);
		params.put("platformSource", "1");
		params.put("userID", uid);
		params.put("time", time);
		params.put("version", DeviceUtils2.getVersionName(getApplicationContext()));
		// All parameters go into the query string because this StringRequest constructor issues a
		// GET.
		String tagsUrl = StringUtils.buildUrl(apiPath, params);
		Log.v("jpush", tagsUrl);
		StringRequest req = new StringRequest(
				tagsUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String retStr) {
						if (!TextUtils.isEmpty(retStr)) {
							if (null != retStr) {
								Log.v("jpush",retStr);
								Set<String> tags = parseTags(retStr);
								// 添加本地版本号标签并保存
								saveTags(tags);
								Log.v("jpush", "jpush service over");
								stopSelf();

							}
						} else {
							// An empty body still sets the alias, with only the version-code tag.
							saveTags(new HashSet<String>());
							stopSelf();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.v("jpush",error.toString());
						// A failed request is handled like an empty reply, so the alias is set
						// either way.
						saveTags(new HashSet<String>());
						stopSelf();
					}
				});
		mQueue = Volley.newRequestQueue(getApplicationContext());
		mQueue.add(req);
	}

	/** 
	 * @Description: 解析服务器返回的数据中的标签 
	 */
	public static Set<String> parseTags(String retStr) {
		Set<String> tags = new HashSet<String>();
		JSONObject json;
		try {
			json = new JSONObject(retStr);
			int result = json.optInt("code", 0);

			if (result == 1) {
				JSONArray tagArray = json.optJSONArray("tags");
				if (tagArray != null) {
					int tagSize = tagArray.length();
					if (tagSize > 0) {
						for (int i = 0; i < tagSize; i++) {
							String curStr = (String) tagArray.get(i);
							if (!TextUtils.isEmpty(curStr.trim())) {
								tags.add(curStr);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return tags;
	}

	/**
	 * Mutates the passed set by adding a tag of the form VersionCode_N, e.g. VersionCode_25 for
	 * version code 25, then sets the uid alias. The null branch builds the same version-only set.
	 */
	private void saveTags(Set<String> tags) {
		if (tags != null) {
			tags.add(String.format("VersionCode_%d", VersionUtils.getVersionCode(getApplicationContext())));
			JpushManager.getInstance().setAliasAndTags(getApplicationContext(),
					PageExtra.getUid(), tags);
		} else {
			Set<String> clear = new HashSet<String>();
			clear.add(String.format("VersionCode_%d", VersionUtils.getVersionCode(getApplicationContext())));
			
			JpushManager.getInstance().setAliasAndTags(getApplicationContext(),
					PageExtra.getUid(), clear);
		}
		// 每次注册或更新推送时设置推送时间段
		updatePushWindow();
	}

	private void updatePushWindow() {
		// The push window is 8 to 22 when the preference limits push time, otherwise it is widened
		// to 0 to 23.
		if (MedfyPreferences.getInstance().isPushTimeLimited()) {
			JpushManager.getInstance().setPushTime(getApplicationContext(), 8, 22);
		} else {
			JpushManager.getInstance().setPushTime(getApplicationContext(), 0, 23);
		}
	}
}
