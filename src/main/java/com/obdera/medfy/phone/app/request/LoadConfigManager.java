package com.obdera.medfy.phone.app.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.impl.ApiRequest;
import com.obdera.frame.request.RequestData;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.util.ApiUtil;
import com.obdera.medfy.phone.course.task.UrlBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 构建DataType请求的地址和参数
 * 
 * The endpoint of a DataType is courseapi plus the config property named after it. Subject and
 * Get_CwareProgress share the course UrlBuilder, Banner the ApiUtil course info url.
 */
public class LoadConfigManager {

	private static LoadConfigManager instance;

	public static synchronized LoadConfigManager getInstance() {
		if (instance == null) {
			instance = new LoadConfigManager();
		}
		return instance;
	}

	/**
	 * 完整的请求地址; User_Load and Modify_UserData are posted, so their parameters are left to
	 * getParams.
	 */
	public String getUrl(ApiRequest request) {
		if (!(request instanceof DataType)) {
			return "";
		}
		DataType type = (DataType) request;
		Context context = BaseApplication.appContext;
		switch (type) {
		case Subject:
			return UrlBuilder.buildRequestUrl(type.name(), context);
		case Get_CwareProgress:
			String cwareId = type.requestData == null ? "" : type.requestData.getParams().get(0); // CourseProgressUtil adds it as a parameter
			return UrlBuilder.buildActionUrl(type.name(), context, cwareId, "");
		case Banner:
			return new ApiUtil(context).getCourseInfoUrl();
		case User_Load:
		case Modify_UserData:
			return getBaseUrl(type);
		default:
			return UrlBuilder.appendParams(getBaseUrl(type), getParams(type));
		}
	}

	/**
	 * 请求参数: requests without a user sign appkey + time + PERSONAL_KEY1, user requests sign
	 * userID + "1" + version + time + token + PERSONAL_KEY3.
	 */
	public Map<String, String> getParams(ApiRequest request) {
		Map<String, String> params = new HashMap<String, String>();
		if (!(request instanceof DataType)) {
			return params;
		}
		DataType type = (DataType) request;
		Context context = BaseApplication.appContext;
		Properties properties = ConfigManager.getInstance().getProperties();
		String time = DateUtils.format(new Date());
		String version = DeviceUtils2.getVersionName(context);
		params.put("time", time);
		params.put("platformSource", "1");
		params.put("version", version);
		if (type == DataType.REQUEST_KEY || type == DataType.Get_AreaInfo) {
			String appkey = DeviceUtils2.getAppKey(context);
			params.put("appkey", appkey);
			params.put("pkey", SignUtils.sign(appkey + time + properties.getProperty("PERSONAL_KEY1")));
			return params;
		}
		String uid = PageExtra.getUid();
		MedfyPreferences preferences = MedfyPreferences.getInstance();
		params.put("userID", uid);
		params.put("ltime", preferences.getLongTime());
		params.put("pkey", SignUtils.sign(uid + "1" + version + time + preferences.getToken()
				+ properties.getProperty("PERSONAL_KEY3")));
		RequestData data = type.requestData;
		if (type == DataType.User_Load && data != null) {
			params.put("iconUrl", data.getParams().get(0)); // FaqQueryTask appends the picture's URL
		} else if (type == DataType.Modify_UserData && data != null && data.getBody() != null) {
			// 修改的字段: every field the body holds goes out under its own name
			JsonObject body = new Gson().toJsonTree(data.getBody()).getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
				if (entry.getValue().isJsonPrimitive()) {
					params.put(entry.getKey(), entry.getValue().getAsString());
				}
			}
		}
		return params;
	}

	private String getBaseUrl(DataType type) {
		Properties properties = ConfigManager.getInstance().getProperties();
		String key = type == DataType.Modify_UserData ? "MODIFY_USER_DATA" : type.name();
		return properties.getProperty("courseapi") + properties.getProperty(key);
	}
}
