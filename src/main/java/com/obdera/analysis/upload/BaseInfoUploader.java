/*
 * Uploads a batch of device base information to the analytics endpoint in one HTTP POST. The time
 * is signed together with a fixed suffix, the list is turned into JSON by
 * JsonUtil.buildDeviceInfoJson, and the app version is added when it can be read.
 * ResponseUtil.isSuccess judges the reply.
 */
package com.obdera.analysis.upload;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obdera.analysis.model.BaseInfo2;
import com.obdera.analysis.util.HttpUtil;
import com.obdera.analysis.util.JsonUtil;
import com.obdera.analysis.util.ResponseUtil;
import com.obdera.analysis.util.TimeUtil;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseInfoUploader {
	
	public static boolean uploadBaseInfo(String appkey, List<BaseInfo2> baseInfoList,Context context) {
		boolean isSuccess = false;
		// The same time string is used both for the signature and for the time field, so the two
		// match.
		String time = TimeUtil.getCurrentTime();
		String pkey = SignUtils.sign(time+"YOUR_PKEY_SALT");
		String content = JsonUtil.buildDeviceInfoJson(baseInfoList);

		Map<String, String> params = new HashMap<String, String>();
		params.put("time", time);
		params.put("pkey", pkey);
		params.put("appkey", appkey);
		params.put("content", content);
		try {
			// If the lookup fails, the upload still goes ahead without appversion.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			params.put("appversion", info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// There is no outer catch here, so any unchecked exception from these calls reaches the
		// caller instead of producing false.
		String result = HttpUtil.post(ConfigManager.getInstance().getProperties().getProperty("analyticsapi") + "/analysisApi/batchUploadBaseInfo.shtm", params);
		if(ResponseUtil.isSuccess(result)){
			isSuccess = true;
		}
		return isSuccess;
	}
	
}
