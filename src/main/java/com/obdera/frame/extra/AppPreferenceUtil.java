/*
 * Static shortcuts that read and write fixed keys in the shared AppPreferences store. Every call
 * goes through AppPreferences.getInstance(), so AppPreferences.init must have run first. Most
 * members are plain get/set pairs; only recordAppRun builds a value, appending comma-separated run
 * records to one growing string.
 */
package com.obdera.frame.extra;

import com.obdera.frame.utils.StringUtils;

public abstract class AppPreferenceUtil {

	public static void setAppVersionCode(int versionCode) {
		getPrefs().setInt("preference_app_ver_code", versionCode);
	}

	public static int getAppVersionCode() {
		return getPrefs().getInt("preference_app_ver_code", 0);
	}

	public static void setUid(String uid) {
		getPrefs().setString("preference_uid", uid);
	}

	public static String getUid() {
		return getPrefs().getString("preference_uid", "");
	}

	/**
	 * A null or empty argument clears the stored record. Otherwise the new text is appended after
	 * a comma, e.g. stored "a,b" plus "c" gives "a,b,c".
	 */
	public static void recordAppRun(String recordTimes) {
		if (StringUtils.isEmpty(recordTimes)) {
			getPrefs().setString("preference_app_run", "");
		} else {
			String times = getAppRun();
			if (StringUtils.isEmpty(times)) {
				// 第一次原样插入
				getPrefs().setString("preference_app_run", recordTimes);
			} else {
				// 数据过多， 放弃原始数据
				if (times.length() > 32 * 1024) {
					// Past 32 * 1024 = 32768 characters the old text is dropped and only the new
					// record is kept, so the string cannot grow without bound.
					getPrefs().setString("preference_app_run", recordTimes);
				} else {
					times = times + "," + recordTimes;
					getPrefs().setString("preference_app_run", times);
				}
			}
		}
	}

	public static void setAppStartTime(long times) {
		getPrefs().setLong("preference_app_start_time", times);
	}

	public static long getAppStartTime() {
		return getPrefs().getLong("preference_app_start_time", 0);
	}

	public static String getAppRun() {
		return getPrefs().getString("preference_app_run", "");
	}

	public static boolean isUpdateLevel() {
		return getPrefs().getBoolean("preference_updateLevel", true);
	}

	public static void setUpdateLevel(boolean updateLevel) {
		getPrefs().setBoolean("preference_updateLevel", updateLevel);
	}

	public static String getMarket() {
		return getPrefs().getString("preference_market", "website,312");
	}

	public static AppPreferences getPrefs() {
		return AppPreferences.getInstance();
	}

}
