/*
 * Reads this app's package info and first signing signature from PackageManager. It looks up
 * running services by class name through ActivityManager, and ends the app by finishing an
 * activity and then killing its own process.
 */
package com.obdera.frame.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Process;

import java.util.List;

/**
 * 包信息、签名和进程工具
 */
public class SignatureUtils {

	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returns an empty PackageInfo instead of null, so callers can read its fields without
			// a null check.
			return new PackageInfo();
		}
	}

	/**
	 * 应用签名的字符串形式, 取不到时为""
	 */
	@SuppressWarnings("deprecation")
	public static String getSignature(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures != null && signatures.length > 0) {
				// Only the first signature counts, in its character form.
				return signatures[0].toCharsString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 指定类名的服务是否在运行
	 */
	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(String className, Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am
				.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service != null
						&& className.equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 关闭页面并结束当前进程
	 */
	public static void killProcess(Activity activity) {
		activity.finish();
		// Kills the whole process, so every other activity and service running in it ends too.
		Process.killProcess(Process.myPid());
	}

	/**
	 * 新进程已启动后结束当前进程
	 */
	public static void restartProcess(Activity activity) {
		// Starts nothing itself; it only finishes and kills, so the caller must already have
		// launched the new process.
		killProcess(activity);
	}
}
