package com.obdera.cdel.datamanager.config;

import com.obdera.frame.extra.ConfigManager;

/**
 * 数据上传配置: the study-record server (the courseapi property, with a trailing slash) and the
 * platform key signed into each upload's pkey.
 */
public class DataConfig {
	public static String learnAppUrl = ConfigManager.getInstance().getProperties().getProperty("courseapi") + "/";

	public static String getPlatformSign() {
		return "YOUR_PLATFORM_SIGN";
	}
}
