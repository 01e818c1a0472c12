package com.obdera.frame.crypto;

import com.obdera.frame.extra.ConfigManager;

/**
 * Encrypted text fields shared with the server (login password, token reply paramValue):
 * CryptUtils keyed by the config property PASSWORD_KEY. Both return null when that fails.
 */
public class PasswordUtils {

	public static String encrypt(String text) {
		try {
			return CryptUtils.encrypt(secret(), text);
		} catch (Exception e) {
			return null;
		}
	}

	public static String decrypt(String text) {
		try {
			return CryptUtils.decrypt(secret(), text);
		} catch (Exception e) {
			return null;
		}
	}

	private static String secret() {
		return ConfigManager.getInstance().getProperties().getProperty("PASSWORD_KEY");
	}
}
