/*
 * Reads a whole stream into a UTF-8 string held in memory, and closes streams without letting
 * close errors escape.
 */
package com.obdera.frame.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具
 */
public class StreamUtils {

	/**
	 * 按UTF-8读完并关闭流, 出错时返回null
	 */
	public static String readStream(InputStream is) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			// Bytes are decoded only after the end is reached, so multi-byte characters split
			// across reads stay whole.
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				// Runs on success and on failure alike, so the caller's stream is closed either
				// way; is must not be null.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭流, null时不做, 出错时只打印
	 */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
