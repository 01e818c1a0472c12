/*
 * Returns the fixed name "UTF-8"; the context argument is never read.
 */
package com.obdera.frame.utils;

import android.content.Context;

/**
 * 保存讲义等文本文件使用的编码
 */
public class EncodingUtils {

	public static String getEncoding(Context context) {
		return "UTF-8";
	}
}
