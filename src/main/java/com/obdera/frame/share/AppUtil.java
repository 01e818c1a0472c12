/*
 * Asks the package manager for the package's info; NameNotFoundException gives false, and any
 * returned info counts as installed.
 */
package com.obdera.frame.share;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用工具类
 */
public class AppUtil {

	/**
	 * 是否安装了该包名的应用
	 */
	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
