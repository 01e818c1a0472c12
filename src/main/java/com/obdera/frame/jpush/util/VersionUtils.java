/*
 * Reads the app's own versionCode from the PackageManager and falls back to 0 when the package
 * info is not found.
 */
package com.obdera.frame.jpush.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本工具
 */
public class VersionUtils {

	/**
	 * 应用的versionCode，取不到时为0
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
