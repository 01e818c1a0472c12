/*
 * Checks for one fixed package through AppUtil and turns a bitmap into PNG bytes for a share
 * thumbnail.
 */
package com.obdera.frame.share;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 分享工具类
 */
public class ShareUtils {
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	/**
	 * 是否安装了QQ
	 */
	public static boolean isQQInstalled(Activity activity) {
		return AppUtil.isInstalled(activity, QQ_PACKAGE);
	}

	public static boolean isQqNotInstalled(Activity activity) {
		return !isQQInstalled(activity);
	}

	/**
	 * 把图片压缩为PNG字节，用作分享的缩略图
	 *
	 * @param needRecycle
	 *            压缩后是否回收图片
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the encoder ignores the quality value of 100.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling happens only after compress has written every byte to output; the caller
			// must not draw the bitmap afterwards.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
