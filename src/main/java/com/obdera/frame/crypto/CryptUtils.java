package com.obdera.frame.crypto;

/**
 * Text encrypted with a caller's key (a uid, a user name, a cache path): Base64 of the
 * ByteCompressor cipher over the UTF-8 text.
 */
public class CryptUtils {

	public static String encrypt(String key, String text) throws Exception {
		return Base64Util.encode(new ByteCompressor(key).encrypt(text.getBytes("UTF-8")));
	}

	public static String decrypt(String key, String text) throws Exception {
		return new String(new ByteCompressor(key).decrypt(Base64Util.decode(text)), "UTF-8");
	}
}
