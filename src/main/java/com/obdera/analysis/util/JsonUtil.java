/*
 * Turns device records into JSON strings. buildDeviceInfoJson takes the phone fields from the
 * first record only, and adds one apprun entry per record, the first included. toJson serializes
 * any list with Gson.
 */
package com.obdera.analysis.util;

import com.obdera.analysis.model.BaseInfo2;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json处理类
 */
public class JsonUtil {

	/**
	 * 
	 * <p>
	 * 设备基础信息转换成Json
	 * 
	 * @return String
	 */
	public static String buildDeviceInfoJson(List<BaseInfo2> baseInfoList) {
		JSONObject main = new JSONObject();
		JSONObject phone = new JSONObject();
		JSONObject innerJson = new JSONObject();

		// This runs outside the try, so an empty list throws IndexOutOfBoundsException rather than
		// returning JSON.
		BaseInfo2 baseInfo = baseInfoList.get(0);
		JSONArray apprunArray = new JSONArray();
		try {
			phone.put("brand", baseInfo.getBrand());
			phone.put("deviceid", baseInfo.getDeviceId());
			phone.put("platform", baseInfo.getPlatform());
			phone.put("resolution", baseInfo.getResolution());
			phone.put("version", baseInfo.getVersion());
			main.put("phone", phone);//phone
			
			for (BaseInfo2 bf : baseInfoList) {
				// A new object per record keeps array entries from sharing fields.
				innerJson = new JSONObject();
				innerJson.put("appversion", bf.getAppVersion());
				innerJson.put("network", bf.getNetwork());
				innerJson.put("operatorer", bf.getOperator());
				innerJson.put("runtime", bf.getRuntime());
				innerJson.put("uid", bf.getUid());
				apprunArray.put(innerJson);
			}
			main.put("apprun", apprunArray);//apprun
		} catch (JSONException e) {
			// After a JSONException the partly filled object is still returned as a string.
			e.printStackTrace();
		}
		return main.toString();
	}

	public static String toJson(List<?> sendList) {
		Gson gson = new Gson();
		return gson.toJson(sendList);
	}

}
