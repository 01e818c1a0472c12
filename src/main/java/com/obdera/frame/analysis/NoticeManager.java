/*
 * Keeps a map from prompt code to prompt text, filled from the getPrompt endpoint or from a copy
 * cached in AppPreferences. fetchNotice requests fresh data only when the device is online and
 * ApiCache reports the entry expired. Any other path reads the cached copy instead, as do an empty
 * reply, a code other than "1", unparsable JSON and a network error. A reply with code "1" that
 * includes listPrompt is cached under the prompt URL and marked updated.
 */
package com.obdera.frame.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.extra.AppPreferences;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.extra.RequestApi;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.NetworkUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeManager {

	private static NoticeManager instance = null;
	private String logTag = "GetNoticInfo";
	/**
	 * Filled by parseNotice; when a code appears twice, its last text is kept.
	 */
	private HashMap<String, String> promptMap;
	// 获取提示语地址
	private String promptUrl = ConfigManager.getInstance().getProperties().getProperty("manageapi") + "/analysisApi/getPrompt.shtm";

	public static NoticeManager getInstance() {
		if (instance == null) {
			instance = new NoticeManager();
		}
		return instance;
	}
	
	/**
	 * The public constructor also overwrites the static instance, so a directly constructed object
	 * becomes the one getInstance returns.
	 */
	public NoticeManager(){
		instance = this;
	}

	public void fetchNotice() {
		Context appContext = BaseApplication.appContext;
		if (NetworkUtils.isConnected(appContext) && ApiCache.isExpired(1, logTag)) {
			// The map is replaced with an empty one before the request, so codes from earlier
			// loads are dropped until the reply or the cache fills it again.
			promptMap = new HashMap<String, String>();
			String requestUrl = buildRequestUrl();
			StringRequest request = new StringRequest(Request.Method.GET, requestUrl, new Response.Listener() {

				@Override
				public void onResponse(Object response) {
					handleResponse((String) response);
				}

				public void handleResponse(String response) {
					try {
						if (!TextUtils.isEmpty(response)) {
							JSONObject jsonObj = new JSONObject(response);
							String code = jsonObj.optString("code");
							String msg = jsonObj.optString("msg");
							Logger2.info(logTag, msg);
							if ("1".equals(code)) {
								if (jsonObj.has("listPrompt")) {
									// 记录更新并缓存提示语
									ApiCache.markUpdated(logTag);
									// The raw reply is stored only when it contains listPrompt, so
									// the cache keeps a reply in the shape parseNotice reads.
									AppPreferences.getInstance().setString(promptUrl, response);
								}
								// A code other than "1" falls back to the cache.
								parseNotice(response);
							} else {
								loadCachedNotice();
							}
						} else {
							loadCachedNotice();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						loadCachedNotice();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Logger2.error(logTag, "getNotice fail");
					loadCachedNotice();
				}
			});
			BaseApplication.getInstance().addRequest(request);
		} else {
			loadCachedNotice();
		}
	}

	private void parseNotice(String response) {
		try {
			if (promptMap == null) {
				promptMap = new HashMap<String, String>();
			}
			JSONObject jsonObj = new JSONObject(response);
			String code = jsonObj.optString("code");
			String msg = jsonObj.optString("msg");
			Logger2.info(logTag, msg);
			if ("1".equals(code)) {
				if (jsonObj.has("listPrompt")) {
					JSONArray jsonArray = jsonObj.optJSONArray("listPrompt");
					int length = jsonArray.length();
					for (int i = 0; i < length; ++i) {
						JSONObject promptObj = jsonArray.optJSONObject(i);
						String promptContext = promptObj.optString("promptContext");
						String promptCode = promptObj.optString("promptCode");
						promptMap.put(promptCode, promptContext);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void loadCachedNotice() {
		// When nothing is cached, the empty string fails to parse, parseNotice catches the
		// JSONException, and the map keeps its current contents.
		String response = AppPreferences.getInstance().getString(promptUrl, "");
		parseNotice(response);
	}

	/**
	 * 拼接获取提示语的请求地址
	 */
	private String buildRequestUrl() {
		Map<String, String> params = new HashMap<String, String>();
		String time = DateUtils.formatTimestamp(new Date());
		String version = DeviceUtils2.getAppVersion(BaseApplication.appContext);
		String appkey = DeviceUtils2.getAppKey(BaseApplication.appContext);
		// pkey starts as "1" and goes into the signature input before being replaced by the
		// signature. For example, appkey "k", time "t" and version "v" give "kt1v" plus the fixed
		// suffix.
		String pkey = "1";
		String platformSource = "1";
		String pKeyStr = appkey + time + pkey + version + "YOUR_PKEY_SALT";
		pkey = SignUtils.sign(pKeyStr);
		// A random long, which may be negative, is added to the query.
		long random = new Random().nextLong();
		params.put("random", String.valueOf(random));
		params.put("platformSource", platformSource);
		params.put("appkey", appkey);
		params.put("version", version);
		params.put("time", time);
		params.put("pkey", pkey);
		return RequestApi.appendParams(promptUrl, params);
	}
	
	public void clear() {
		// After clear, getInstance builds a new manager, and parseNotice recreates the map on its
		// next run.
		instance = null;
		promptMap = null;
	}
}
