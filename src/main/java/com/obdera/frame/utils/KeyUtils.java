/*
 * Derives the key as the MD5 digest of the device id followed by the package name, written as
 * lowercase hex.
 */
package com.obdera.frame.utils;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 本机密钥: 加密下载的课件, 由设备ID和包名生成, 同一台设备不变
 */
public class KeyUtils {

	public static String getKey(Context context) {
		String seed = DeviceUtils2.getDeviceId(context) + context.getPackageName();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					seed.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff makes each byte unsigned, so -1 becomes "ff"; the 16 digest bytes give
				// a 32-character string.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both exceptions are rethrown as IllegalStateException rather than turned into an
			// empty key.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
