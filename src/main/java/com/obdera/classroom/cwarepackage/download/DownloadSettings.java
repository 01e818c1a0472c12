package com.obdera.classroom.cwarepackage.download;

import android.content.SharedPreferences;

import com.obdera.frame.extra.AppPreferences;

/**
 * The download settings (the settings screen writes them, downloads read them), kept in the app's
 * preferences.
 */
public class DownloadSettings {

	private static final String WIFI_ONLY = "download_wifi_only";
	private static final String MULTI_THREAD = "download_multi_thread";
	private static final String URL_ENCODE = "download_url_encode";
	private static final String VIDEO_TYPE = "download_video_type";
	private static final String DOWNLOAD_TYPE = "download_type";
	private static final String DOWNLOAD_PATH = "download_path";
	private static final String HIDDEN = "download_hidden";

	private static SharedPreferences prefs() {
		return AppPreferences.prefs;
	}

	/** Downloads only on Wi-Fi (on by default). */
	public static boolean isWifiOnly() {
		return prefs().getBoolean(WIFI_ONLY, true);
	}

	public static void setWifiOnly(boolean on) {
		prefs().edit().putBoolean(WIFI_ONLY, on).commit();
	}

	/** Four download threads instead of two. */
	public static boolean isMultiThread() {
		return prefs().getBoolean(MULTI_THREAD, false);
	}

	public static void setMultiThread(boolean on) {
		prefs().edit().putBoolean(MULTI_THREAD, on).commit();
	}

	/** The backup channel: encoded URLs, and files re-encoded in place instead of copied. */
	public static boolean isUrlEncode() {
		return prefs().getBoolean(URL_ENCODE, false);
	}

	public static void setUrlEncode(boolean on) {
		prefs().edit().putBoolean(URL_ENCODE, on).commit();
	}

	/** "1" asks for HD video. */
	public static String getVideoType() {
		return prefs().getString(VIDEO_TYPE, "0");
	}

	public static void setVideoType(String type) {
		prefs().edit().putString(VIDEO_TYPE, type).commit();
	}

	/** 0 video, 1 audio. */
	public static int getDownloadType() {
		return prefs().getInt(DOWNLOAD_TYPE, 0);
	}

	public static void setDownloadType(int type) {
		prefs().edit().putInt(DOWNLOAD_TYPE, type).commit();
	}

	/** The folder the user chose, or null. */
	public static String getDownloadPath() {
		return prefs().getString(DOWNLOAD_PATH, null);
	}

	public static void setDownloadPath(String path) {
		prefs().edit().putString(DOWNLOAD_PATH, path).commit();
	}

	public static void setHidden(boolean hidden) {
		prefs().edit().putBoolean(HIDDEN, hidden).commit();
	}
}
