/*
 * Keeps upload-related settings in the private "analysis" preferences file through one shared
 * instance, and reads the token and long time from AppPreferences, where TokenFetcher stores them.
 * The upload tasks read these values again each time they build a request.
 */
package com.obdera.cdel.datamanager.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.AppPreferences;

public class AnalysisSettings {
	private SharedPreferences prefs;
	private static AnalysisSettings instance;

	private AnalysisSettings(Context context) {
		prefs = context.getSharedPreferences("analysis",
				Context.MODE_PRIVATE);
	}

	/**
	 * Creates the instance on the first call from BaseApplication.appContext, so that context must
	 * be set before any setting is read.
	 */
	public static AnalysisSettings getInstance() {
		if (instance == null) {
			instance = new AnalysisSettings(BaseApplication.appContext);
		}
		return instance;
	}
	
	public String getLtime() {
		return AppPreferences.getInstance().getLongTime();
	}

	/**
	 * The current token serves as the salt appended last to the upload signature string.
	 */
	public String getSignSalt() {
		return AppPreferences.getInstance().getToken();
	}
	
	public String getAppkey() {
		// Returns an empty string until setAppkey has been called.
		return prefs.getString("appkey", "");
	}

	public void setAppkey(String appkey) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("appkey", appkey);
		editor.commit();
	}

	public String getPlatformSource() {
		return prefs.getString("platfromsource", "");
	}

	public void setPlatformSource(String platfromsource) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("platfromsource", platfromsource);
		editor.commit();
	}

	public String getVersion() {
		return prefs.getString("version", "");
	}

	public void setVersion(String version) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("version", version);
		editor.commit();
	}

	public String getUid() {
		return prefs.getString("uid", "");
	}

	public void setUid(String uid) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("uid", uid);
		editor.commit();
	}
}
