/*
 * Reads site settings: the site id is a static field set at startup, while domain and site address
 * are read from the config on every call.
 */
package com.obdera.frame.config;

import com.obdera.frame.extra.ConfigManager;

/**
 * 站点配置
 */
public class SiteConfig {
	/** 站点ID, 应用启动时设置 */
	public static String siteId = "";
	/** 加密密钥, 为空时使用本机密钥 */
	public static String encryptKey;

	public static String getSiteId() {
		return siteId;
	}

	/** 站点域名(配置项domain) */
	public static String getSite() {
		return ConfigManager.getInstance().getProperty("domain");
	}

	/** 站点地址(配置项courseapi) */
	public static String getSiteUrl() {
		return ConfigManager.getInstance().getProperty("courseapi");
	}
}
