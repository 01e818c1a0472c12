/*
 * Keeps one Properties instance for the whole app behind a lazy singleton. load reads a UTF-8
 * assets file into it, and every getter reads from it.
 */
package com.obdera.frame.extra;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 全局配置: 启动时从assets中读取配置文件(如"@medical.example.properties")
 */
public class ConfigManager {

	private static ConfigManager instance;

	private Properties properties = new Properties();

	private ConfigManager() {
	}

	public static synchronized ConfigManager getInstance() {
		if (instance == null)
			instance = new ConfigManager();
		return instance;
	}

	/**
	 * 读取assets中的配置文件
	 * 
	 * @param context
	 *            上下文
	 * @param fileName
	 *            配置文件名
	 */
	public void load(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			// Loading again merges into the same Properties, so a later file overrides duplicate
			// keys and keeps all other keys.
			properties.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			// A missing or unreadable file is only logged. Keys loaded earlier stay, and lookups
			// of the absent keys return null.
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public Properties getProperties() {
		return properties;
	}

	public Properties getConfig() {
		return properties;
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public String getValue(String key) {
		return properties.getProperty(key);
	}
}
