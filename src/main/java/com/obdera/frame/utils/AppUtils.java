package com.obdera.frame.utils;

import android.content.Context;

/**
 * 应用工具
 */
public class AppUtils {

	/**
	 * 应用的站点ID(manifest meta-data "APPID"), 没有时为""
	 */
	public static String getAppId(Context context) {
		return DeviceUtils2.getMetaValue(context, "APPID");
	}
}
