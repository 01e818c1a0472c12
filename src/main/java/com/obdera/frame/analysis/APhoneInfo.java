/*
 * Uploads device details and a list of recorded app runs to the phone-info endpoint.
 * uploadWithCallback first checks for a connection. It then builds a JSON body with buildPayload,
 * stores it on REQUEST_PHONE, builds the URL, and hands both to a PhoneInfoTask that posts them.
 * On success the stored run info is reset and the URL is marked updated in ApiCache. The optional
 * Callback sees onStart and then onSuccess or onError; when offline, nothing happens and the
 * callback is never called.
 */
package com.obdera.frame.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyErrorHelper;
import com.obdera.frame.data.LoadCallback;
import com.obdera.frame.request.RequestData;
import com.obdera.frame.data.RequestTask;
import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.extra.AppPreferenceUtil;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.extra.RequestApi;
import com.obdera.frame.impl.Callback;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.request.RequestType;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class APhoneInfo {
	Context context;

	public APhoneInfo(Context context) {
		this.context = context;
	}

	public void upload(String phoneinfo) {
		uploadWithCallback(phoneinfo, null);
	}

	public void uploadWithCallback(String phoneinfo, final Callback<String> callback) {
		if (NetworkUtils.isConnected(context)) {
			if (null != callback) {
				callback.onStart();
			}
			Logger2.info("APhoneInfo", "upload  APhoneInfo=" + phoneinfo);
			final RequestType reqType = RequestType.REQUEST_PHONE;

			RequestData.RequestBodyBuilder builder = new RequestData.RequestBodyBuilder();
			RequestData body = builder.setBody(buildPayload(phoneinfo)).build();
			// The body travels on the shared REQUEST_PHONE object, so it has to be set before the
			// URL is built and the task executes.
			reqType.requestData = body;

			final RequestApi requestApi = new RequestApi(context);
			final String requestUrl = requestApi.buildRequest(reqType);

			final RequestTask<String> task = new PhoneInfoTask(this, reqType, requestUrl, requestApi, reqType);
			task.setLoadCallback(new LoadCallback() {

				@Override
				public void onError(Throwable t) {
					String error = VolleyErrorHelper.getMessage(t, context);
					if (TextUtils.isEmpty(error)) {
						// Falls back to a fixed message when Volley gives no text for the error.
						error = "提交手机信息失败：";
					}
					Logger2.error("APhoneInfo", error);
					if (null != callback) {
						callback.onError(error);
					}
				}

				@Override
				public void onSuccess() {
					String result = task.getResult();
					Logger2.info("APhoneInfo", "提交手机信息成功：" + result);
					// A failed upload skips this step, so the stored run info is left as it was.
					AppPreferenceUtil.recordAppRun("");// 上传成功后清空使用信息
					ApiCache.markUpdated(requestUrl);
					if (null != callback) {
						callback.onSuccess(result);
					}
				}
			});
			task.execute();
		}
	}

	/**
	 * Builds {"phone":{...},"apprun":[...]} from device details and the comma-separated run
	 * string. If anything throws, it logs the error and returns the empty buffer.
	 */
	private String buildPayload(String phoneInfo) {
		String deviceId = DeviceUtils2.getDeviceId(context);
		String platform = "1";
		String osVersion = DeviceUtils2.getOsVersion(context);
		String model = DeviceUtils2.getBrand(context);
		String resolution = DeviceUtils2.getResolution(context);
		String operator = DeviceUtils2.getOperator(context);
		String appVersion = DeviceUtils2.getAppVersion(context);

		String buffer = "";
		JSONObject json = new JSONObject();
		try {
			JSONObject phoneJson = new JSONObject();
			phoneJson.put("deviceid", deviceId);
			// The platform key is written only when a config is loaded; otherwise the phone object
			// has no platform entry.
			if (ConfigManager.getInstance().getConfig() != null) {
				platform = "1";
				phoneJson.put("platform", platform);
			}
			phoneJson.put("version", osVersion);
			phoneJson.put("brand", model);
			phoneJson.put("resolution", resolution);
			json.put("phone", phoneJson);

			JSONArray appRunArray = new JSONArray();

			// 595#1,595#1,595#1231,604#1321
			String[] appRuns = phoneInfo.split(",");
			for (String appRun : appRuns) {
				// Each entry is network#runtime, e.g. "604#1321" gives network "604" and runtime
				// "1321". Entries without '#' are skipped, and any text after a second '#' is
				// dropped.
				String[] network_runtime = appRun.split("#");
				if (network_runtime.length > 1) {
					JSONObject appRunJson = new JSONObject();
					String network = network_runtime[0];
					String runtime = network_runtime[1];

					appRunJson.put("network", network);
					appRunJson.put("runtime", runtime);
					appRunJson.put("operatorer", operator);
					appRunJson.put("appversion", appVersion);

					appRunArray.put(appRunJson);
				}
			}
			json.put("apprun", appRunArray);
			buffer = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Logger2.error("APhoneInfo", e.toString());
		}
		return buffer;
	}
}
