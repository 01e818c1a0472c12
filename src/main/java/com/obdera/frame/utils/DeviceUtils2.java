/*
 * Reads app identity from the package manager and manifest meta-data, the device id from
 * ANDROID_ID, and device and network facts from Build and system services, returning "" rather
 * than null where a lookup fails. Many public methods are aliases that forward to one of these
 * readers, so a change to a reader changes every alias. getRequestParam joins appkey, version name
 * and device id into one encoded query string.
 */
package com.obdera.frame.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.obdera.frame.extra.AppPreferenceUtil;
import com.obdera.frame.extra.AppPreferences;

/**
 * 设备和应用信息工具
 */
public class DeviceUtils2 {

	/**
	 * 读取manifest中application的meta-data, 没有时返回""
	 */
	static String getMetaValue(Context context, String key) {
		// NameNotFoundException is only printed; the method then falls through and returns "".
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			// A null metaData bundle and a missing key both give ""; String.valueOf turns a
			// non-string value, such as an integer 100, into "100".
			if (meta != null && meta.get(key) != null) {
				return String.valueOf(meta.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns null when the app's own package can't be found; getVersionName and getAppCode map
	 * that null to "".
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 设备唯一标识(ANDROID_ID) */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A null ANDROID_ID is turned into "", so callers and query strings never receive null
		// from here.
		return id == null ? "" : id;
	}

	/**
	 * getMid, getMachineId, getImei and getDeviceMark all return this same ANDROID_ID value.
	 */
	public static String getMid(Context context) {
		return getDeviceId(context);
	}

	public static String getMachineId(Context context) {
		return getDeviceId(context);
	}

	public static String getImei(Context context) {
		return getDeviceId(context);
	}

	public static String getDeviceMark(Context context) {
		return getDeviceId(context);
	}

	/** 分配给应用的appkey(manifest meta-data "APPKEY") */
	public static String getMetaAppkey(Context context) {
		return getMetaValue(context, "APPKEY");
	}

	/**
	 * Same value as getMetaAppkey, the "APPKEY" meta-data.
	 */
	public static String getAppKey(Context context) {
		return getMetaAppkey(context);
	}

	/** 渠道号(manifest meta-data "UMENG_CHANNEL") */
	public static String getChannelId(Context context) {
		return getMetaValue(context, "UMENG_CHANNEL");
	}

	/** 联盟ID(manifest meta-data "MEMBER_LEVEL") */
	public static String getMemberId(Context context) {
		return getMetaValue(context, "MEMBER_LEVEL");
	}

	/**
	 * getMemberLevel and getLevel both read the same "MEMBER_LEVEL" meta-data as getMemberId.
	 */
	public static String getMemberLevel(Context context) {
		return getMemberId(context);
	}

	public static String getLevel(Context context) {
		return getMemberId(context);
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static String getVersion(Context context) {
		return getVersionName(context);
	}

	public static String getAppVersion(Context context) {
		return getVersionName(context);
	}

	public static String getAppCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// versionCode as decimal text, e.g. 23 gives "23".
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	/** 附在请求地址查询串后的设备参数: appkey、version、mid(已编码, 不带?和&) */
	public static String getRequestParam(Context context) {
		// Uri.Builder percent-encodes each value, so appkey "a b", version "1.0" and mid "x" give
		// "appkey=a%20b&version=1.0&mid=x".
		return new Uri.Builder().appendQueryParameter("appkey", getAppKey(context))
				.appendQueryParameter("version", getVersionName(context))
				.appendQueryParameter("mid", getMid(context)).build().getEncodedQuery();
	}

	public static String getMainPackage(Context context) {
		return context.getPackageName();
	}

	public static String getUid(Context context) {
		return AppPreferenceUtil.getUid();
	}

	/** 请求头authorization: 当前的token */
	public static String getAuthorization() {
		return AppPreferences.getInstance().getToken();
	}

	public static String getBrand(Context context) {
		return Build.BRAND;
	}

	public static String getDeviceModel(Context context) {
		return Build.MODEL;
	}

	public static String getMachineName(Context context) {
		return getDeviceModel(context);
	}

	public static String getOsVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width then height in pixels from the current display metrics, e.g. "1080*1920"; the
		// order follows the current orientation.
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns "" when there is no telephony service.
		return tm == null ? "" : tm.getNetworkOperatorName();
	}

	/** 网络类型名称, 如WIFI、MOBILE, 无网络时为"" */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No ConnectivityManager or no active network both give "".
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	/**
	 * isMobilePhone, isPhoneValid and isValidPhone all delegate to StringUtils.isMobileNumber.
	 */
	public static boolean isMobilePhone(String phone) {
		return StringUtils.isMobileNumber(phone);
	}

	public static boolean isPhoneValid(String phone) {
		return StringUtils.isMobileNumber(phone);
	}

	public static boolean isValidPhone(String phone) {
		return StringUtils.isMobileNumber(phone);
	}

	public static boolean isSdCardAvailable() {
		// Only MEDIA_MOUNTED counts; storage mounted read-only reports MEDIA_MOUNTED_READ_ONLY and
		// gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
}
