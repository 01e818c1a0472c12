package com.obdera.analysis.config;

/**
 * 统计配置: the salt of the operate-info upload's pkey (md5 of submittime + secretKey).
 */
public class AppConfig {
	public static String secretKey = "YOUR_ANALYTICS_SECRET";
}
