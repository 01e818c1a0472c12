package com.obdera.analysis.util;

import android.content.Context;

import com.obdera.frame.utils.DeviceUtils2;

/**
 * 应用信息: the app's identifiers as the analysis uploads and the pay screens send them.
 */
public class AppInfo {

	/** The app's key; the base-info upload sends it as appkey. */
	public static String getAppId(Context context) {
		return getAppKey(context);
	}

	public static String getAppKey(Context context) {
		return DeviceUtils2.getAppKey(context);
	}

	public static String getDeviceId(Context context) {
		return DeviceUtils2.getDeviceId(context);
	}

	public static String getVersionName(Context context) {
		return DeviceUtils2.getVersionName(context);
	}

	/** "1", the phone platform, as AnalysisSettings and the account requests send it. */
	public static String getPlatformSource(Context context) {
		return "1";
	}
}
