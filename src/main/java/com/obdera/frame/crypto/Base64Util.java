package com.obdera.frame.crypto;

import android.util.Base64;

/**
 * Standard Base64 (with padding) on one line.
 */
public class Base64Util {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}
}
