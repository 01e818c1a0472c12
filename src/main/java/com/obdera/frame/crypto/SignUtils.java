package com.obdera.frame.crypto;

import java.security.MessageDigest;

/**
 * 签名工具: every pkey is md5(seed + salt), as lowercase hex of the UTF-8 bytes. The backend
 * checks it the same way.
 */
public class SignUtils {

	public static String sign(String seed) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** The middle {@code length} characters of the 32-character md5, e.g. 16 for a short key. */
	public static String sign(String seed, int length) {
		String md5 = sign(seed);
		int start = (md5.length() - length) / 2;
		return md5.substring(start, start + length);
	}

	public static String md5(String seed) {
		return sign(seed);
	}

	public static String encode(String seed) {
		return sign(seed);
	}

	public static String signChapterList(String seed) {
		return sign(seed);
	}

	public static String signWithLength(String seed, int length) {
		return sign(seed, length);
	}
}
