/*
 * Reads the chat service base address from the shared configuration's chatapi property. A missing
 * key gives null.
 */
package com.obdera.medfy.phone.single.config;

import com.obdera.frame.extra.ConfigManager;

/**
 * 在线咨询（聊天）服务的配置
 */
public class ChatConfig {

	/** 聊天服务地址，配置项chatapi */
	public static String getBaseUrl() {
		return ConfigManager.getInstance().getProperties().getProperty("chatapi");
	}
}
