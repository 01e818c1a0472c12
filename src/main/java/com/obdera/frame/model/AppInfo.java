/*
 * Builds one log line with the package name, version name, version code, app key and channel, each
 * read through DeviceUtils2.
 */
package com.obdera.frame.model;

import android.content.Context;

import com.obdera.frame.utils.DeviceUtils2;

/**
 * 应用信息, 用于日志
 */
public class AppInfo {

	public static String getInfo(Context context) {
		return "应用信息: 包名=" + context.getPackageName() + ", 版本="
				+ DeviceUtils2.getVersionName(context) + ", 版本号="
				+ DeviceUtils2.getAppCode(context) + ", appkey="
				+ DeviceUtils2.getAppKey(context) + ", 渠道="
				+ DeviceUtils2.getChannelId(context);
	}
}
