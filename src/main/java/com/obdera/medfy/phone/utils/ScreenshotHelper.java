/*
 * Draws the window's root view into a bitmap and writes it as PNG to one fixed file in the cache
 * directory. getFile gives that path, and each capture overwrites it.
 */
package com.obdera.medfy.phone.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截取当前界面, 存为缓存目录下的 screenshot.png 供分享页使用
 */
public class ScreenshotHelper {

	/**
	 * 截图文件
	 */
	public static File getFile(Context context) {
		return new File(context.getCacheDir(), "screenshot.png");
	}

	/**
	 * 截取 activity 的界面存到 getFile; 界面还没有大小时不截
	 */
	public void capture(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// A view not yet laid out has zero size, and a bitmap of that size cannot be created.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return;
		}
		// The bitmap covers the whole window at full resolution with an alpha channel.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = getFile(activity);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The bitmap is freed once written, even if writing failed.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// 已写完
				}
			}
		}
	}
}
