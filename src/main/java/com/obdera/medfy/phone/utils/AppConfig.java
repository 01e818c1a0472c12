/*
 * Static accessors, each reading one named entry from ConfigManager's shared Properties on every
 * call. Nothing is cached here, so a changed configuration shows up on the next call, and a key
 * that is absent yields null, as Properties.getProperty does.
 */
package com.obdera.medfy.phone.utils;

import com.obdera.frame.extra.ConfigManager;

public class AppConfig {
	// ------------------------------------------------------------- Properties
	public static String getPkey() {
		return ConfigManager.getInstance().getProperties().getProperty("pkey");
	}
	public static String getImagePath(){
		return ConfigManager.getInstance().getProperties().getProperty("nvren_imagepath");
	}

	public static String getBaseUrl() {
		return ConfigManager.getInstance().getProperties().getProperty("baseurl");
	}
	
	public static String getServiceTimeBaseUrl() {
		return ConfigManager.getInstance().getProperties().getProperty("servicetimebasrurl");
	}
	public static String getShareUrl(){
		return ConfigManager.getInstance().getProperties().getProperty("shareUrl");
	}
	public static String getTestInfoKey(){
		return ConfigManager.getInstance().getProperties().getProperty("getTestInfoKey");
	}
	public static String getWeixinId(){
		return ConfigManager.getInstance().getProperties().getProperty("weixinID");
	}
}
