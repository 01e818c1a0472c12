/*
 * Singleton that decodes image files at a reduced size and writes bitmaps as JPEG files to the
 * image loader's cache directory. loadBitmap first reads only the image bounds. It fits them into
 * the maxWidth×maxHeight box, decodes with a power-of-two sample size and scales exactly only if
 * the result is still too large. setSize changes the box for every later caller, because all of
 * them share the one instance.
 */
package com.obdera.medfy.phone.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapManager {
	public static String TAG = "BitmapManager";
	private static final BitmapManager instance = new BitmapManager();
	/** 限制产生的bitmap宽 **/
	private int maxWidth = 100;

	/** 限制产生的bitmap高 **/
	private int maxHeight = 100;

	/**
	 * Constructor of <code>BitmapManager</code>.
	 */
	private BitmapManager() {

	}

	/**
	 * Setting both sides to 0 makes loadBitmap decode at full size; setting one side to 0 lets
	 * computeTargetSize derive it from the other.
	 */
	public void setSize(int width, int height) {
		maxWidth = width;
		maxHeight = height;
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return
	 */
	public static synchronized BitmapManager getInstance() {
		return instance;
	}

	public Bitmap loadBitmap(File picPath, Context act)
			throws IOException {
		FileInputStream fis = null;
		Bitmap bitmap = null;
		// With no limits the file is decoded at its own size.
		if (maxWidth == 0 && maxHeight == 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeFile(picPath.toString());
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This bounds-only pass fills outWidth and outHeight without allocating pixels; the
			// stream is then reopened because this pass has consumed it.
			options.inJustDecodeBounds = true;
			fis = new FileInputStream(picPath);
			BitmapFactory.decodeStream(fis, null, options);
			fis.close();
			int actualWidth = options.outWidth;
			int actualHeight = options.outHeight;
			// Example: box 100×100, image 400×200: width = computeTargetSize(100,100,400,200) =
			// 100; height = computeTargetSize(100,100,200,400) = 100/2 = 50.
			int desiredWidth = computeTargetSize(maxWidth, maxHeight,
					actualWidth, actualHeight);
			int desiredHeight = computeTargetSize(maxHeight, maxWidth,
					actualHeight, actualWidth);
			options.inJustDecodeBounds = false;
			// For the example, both ratios are 4, so the sample size is 4 and the decoder returns
			// 100×50 directly.
			options.inSampleSize = calculateInSampleSize(actualWidth,
					actualHeight, desiredWidth, desiredHeight);
			fis = new FileInputStream(picPath);
			Bitmap tmp = BitmapFactory.decodeStream(fis, null, options);
			fis.close();
			// A null decode result is returned as null; a larger result is scaled to the exact
			// target, and the intermediate bitmap is recycled.
			if (tmp != null
					&& (tmp.getWidth() > desiredWidth || tmp.getHeight() > desiredHeight)) {
				bitmap = Bitmap.createScaledBitmap(tmp, desiredWidth,
						desiredHeight, true);
				tmp.recycle();
			} else {
				bitmap = tmp;
			}

		}
		return bitmap;
	}

	/**
	 * Returns the largest power of two not above the smaller ratio, and at least 1, so neither
	 * side drops below its target; e.g. 1000×600 to 100×100 gives ratios 10 and 6, so the result
	 * is 4.
	 */
	public static int calculateInSampleSize(int actualWidth, int actualHeight,
			int desiredWidth, int desiredHeight) {
		double wr = (double) actualWidth / desiredWidth;
		double hr = (double) actualHeight / desiredHeight;
		double ratio = Math.min(wr, hr);
		float n = 1.0f;
		while ((n * 2) <= ratio) {
			n *= 2;
		}

		return (int) n;
	}

	/**
	 * Returns the length along the first axis that fits a source of sourceWidth×sourceHeight into
	 * targetX×targetY while keeping its aspect ratio; loadBitmap calls it again with the axes
	 * swapped to get the other side.
	 */
	public static int computeTargetSize(int targetX, int targetY,
			int sourceWidth, int sourceHeight) {
		if (targetX == 0 && targetY == 0)
			return sourceWidth;
		if (targetX == 0)
			return (int) ((double) targetY / sourceHeight * sourceWidth);
		if (targetY == 0)
			return targetX;
		double ratio = (double) sourceHeight / (double) sourceWidth;
		// If filling targetX would overshoot targetY, the other axis is the limit; e.g. ratio 2
		// and target 100×100 give 50.
		if (ratio * targetX > targetY)
			return (int) (targetY / ratio);
		return targetX;
	}

	/**
	 * 将Bitmap保存至应用的缓存目录下
	 * 
	 * @param strUrl
	 * @param bitmap
	 * @param ctx
	 */
	public void saveBitmap(String strUrl, Bitmap bitmap, Context ctx) {
		// A null bitmap writes nothing; an IOException is only printed.
		if (bitmap != null) {
			try {
				FileOutputStream fos = null;
				File f = getCacheFile(strUrl, ctx);
				fos = new FileOutputStream(f);
				// Quality 100; JPEG keeps no alpha, so transparent areas are not preserved.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取strUrl所对应的缓存文件
	 */
	public File getCacheFile(String strUrl, Context ctx) {
		File f = null;
		String filename = "";
		// A null or empty URL falls back to one fixed name, so all such calls share one cache
		// file.
		if (TextUtils.isEmpty(strUrl)) {
			filename = "default.jpg";
		} else {
			filename = strUrl;
		}
		// Hashing with MD5 maps the same URL to the same file and keeps URL characters out of the
		// file name.
		com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator nameGenerator = new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator();
		String file = nameGenerator.generate(filename);
		f = new File(com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(ctx), file);
		return f;

	}

}
