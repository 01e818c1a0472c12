/*
 * Wraps one Android SharedPreferences file whose name comes from the "appname" property held by
 * ConfigManager. init must run before any getter or setter, because all of them use the static
 * prefs that init opens; getInstance hands out one shared instance. Every setter writes a single
 * key and calls commit, which saves synchronously before returning.
 */
package com.obdera.frame.extra;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.obdera.frame.utils.StringUtils;

import java.util.Properties;

/**
 * SharedPreferences封装
 **/
public class AppPreferences {

	/**
	 * Stays null until init finds a non-empty appname, and any read or write before that throws a
	 * NullPointerException.
	 */
	public static SharedPreferences prefs;

	private static AppPreferences instance;

	private static String appName;

	private static Context context;

	protected AppPreferences() {
	}

	/**
	 * Keeps the context and opens the file in MODE_PRIVATE only when the configuration exists and
	 * appname is non-empty; otherwise prefs keeps whatever value it already had.
	 */
	public static void init(Context appContext) {
		context = appContext;
		Properties prop = ConfigManager.getInstance().getProperties();
		if (prop != null) {
			appName = prop.getProperty("appname");
			if (StringUtils.isNotEmpty(appName)) {
				prefs = context.getSharedPreferences(appName,
						Context.MODE_PRIVATE);
			}
		}
	}

	/**
	 * Creates the instance lazily on the first call. It holds no state of its own, because
	 * everything goes through the static prefs.
	 */
	public static AppPreferences getInstance() {
		if (instance == null)
			instance = new AppPreferences();
		return instance;
	}

	public void setLong(String key, long value) {
		Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public long getLong(String key, long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	public void setBoolean(String key, boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public void setInt(String key, int value) {
		Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public void setString(String key, String value) {
		Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void setMid(String value) {
		Editor editor = prefs.edit();
		editor.putString("mid", value);
		editor.commit();
	}

	public String getMid() {
		return prefs.getString("mid", "");
	}
	
	public void setMidType(String value) {
		Editor editor = prefs.edit();
		editor.putString("mid_type", value);
		editor.commit();
	}
	
	public String getMidType() {
		// Returns "unknow" when no type is stored; LoginRequest sends this value as midtype.
		return prefs.getString("mid_type", "unknow");
	}

	public void setToken(String value) {
		Editor editor = prefs.edit();
		editor.putString("token_new", value);
		editor.commit();
	}

	public String getToken() {
		return prefs.getString("token_new", "");
	}

	public void setLongTime(String value) {
		Editor editor = prefs.edit();
		editor.putString("longtime_new", value);
		editor.commit();
	}

	public String getLongTime() {
		return prefs.getString("longtime_new", "");
	}

	public void setTokenTimeout(String value) {
		Editor editor = prefs.edit();
		editor.putString("token_timeout_new", value);
		editor.commit();
	}

	/**
	 * 保存忽略升级的时间
	 */
	public void setUpdateIgnoreTime(String value) {
		// The key is spelled update_ingore_time, and getUpdateIgnoreTime reads it with the same
		// spelling.
		Editor editor = prefs.edit();
		editor.putString("update_ingore_time", value);
		editor.commit();
	}

	/**
	 * 获取保存的忽略升级的时间
	 */
	public String getUpdateIgnoreTime() {
		return prefs.getString("update_ingore_time", "");
	}

	/**
	 * 获取是否忽略本次
	 */
	public boolean isUpdateIgnore() {
		return prefs.getBoolean("update_ingore", false);
	}

	/**
	 * 设置是否忽略
	 */
	public void setUpdateIgnore(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("update_ingore", value);
		editor.commit();
	}
	
}
