/*
 * Sends a list of app operation records to the collect endpoint in one HTTP POST. The list is
 * turned into JSON, a signature is built from the submit time and AppConfig.secretKey, and the app
 * version is attached when it can be read. The result is true only when the call completes and the
 * response is not the text "false".
 */
package com.obdera.analysis.upload;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obdera.analysis.config.AppConfig;
import com.obdera.analysis.util.HttpUtil;
import com.obdera.analysis.util.JsonUtil;
import com.obdera.analysis.util.LogUtil;
import com.obdera.analysis.util.TimeUtil;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * File description:应用操作信息上传类.
 * 
 */
public class AppOperateUploader {
	/**
	 * 上传应用操作信息
	 *
	 */
	public static boolean uploadOperateInfo(List<?> operateInfos, Context context) {
		boolean isSuccess = false;
		try {
			// The time is read once and used both as the signature input and as the submittime
			// field, so the two always agree.
			long submittime = TimeUtil.getCurrentTimeMillis();

			// The long is turned into text and joined with the key before signing; for example,
			// 1700000000000 yields the key appended to "1700000000000".
			String pkey = SignUtils.sign(submittime + AppConfig.secretKey);
			String jsonstr = JsonUtil.toJson(operateInfos);

			Map<String, String> map = new HashMap<String, String>();
			map.put("jsonstr", jsonstr);
			map.put("pkey", pkey);
			map.put("submittime", submittime + "");
			try {
				// The appversion field is added only if the package lookup succeeds; otherwise the
				// request is sent without it.
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				map.put("appversion", info.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			String result = HttpUtil.post(ConfigManager.getInstance().getProperties().getProperty("collectapi") + "/CollectMobileData", map);
			// Only the exact text "false" counts as failure; any other reply, including an empty
			// one, counts as success.
			if (result.equals("false")) {
				LogUtil.logInfo("analysis", "上传应用操作信息失败");
			} else {
				LogUtil.logInfo("analysis", "上传应用操作信息成功");
				isSuccess = true;
			}
		} catch (Exception e) {
			LogUtil.logDebug("analysis", e.toString());
		}
		return isSuccess;
	}

}
