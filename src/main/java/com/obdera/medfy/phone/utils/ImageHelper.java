/*
 * Loads album thumbnails in the background and caches them. A load tries the thumbnail file first
 * and falls back to the full image, decoded at a reduced size. Results reach the callback on the
 * main thread; a cache hit answers at once on the caller's thread.
 */
package com.obdera.medfy.phone.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;

/**
 * 相册缩略图的异步加载, 有缩略图时用缩略图, 否则把原图缩小后显示
 */
public class ImageHelper {

	/** 解码后的边长上限 (像素) */
	private static final int MAX_SIDE = 256;

	public interface ImageCallback {
		/**
		 * @param params params[0] 是图片路径
		 */
		void onImageLoaded(ImageView imageView, Bitmap bmp, Object... params);
	}

	/**
	 * With the default size measure, the capacity 40 counts entries, so at most 40 bitmaps are
	 * kept.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void loadImage(final ImageView imageView, final String thumbnailPath, final String imagePath,
			final ImageCallback callback) {
		// The thumbnail path is the cache key when present. Otherwise the image path is, so the
		// two paths for one image can give separate entries.
		final String key = TextUtils.isEmpty(thumbnailPath) ? imagePath : thumbnailPath;
		if (TextUtils.isEmpty(key)) {
			return;
		}
		Bitmap cached = cache.get(key);
		if (cached != null) {
			// A hit calls back synchronously, before loadImage returns.
			callback.onImageLoaded(imageView, cached, imagePath);
			return;
		}
		// Each miss starts its own thread, so two requests for one key may both decode.
		new Thread() {
			@Override
			public void run() {
				Bitmap bmp = null;
				// The thumbnail is used only if it exists as a file. Otherwise, or if its decode
				// fails, the full image is tried.
				if (!TextUtils.isEmpty(thumbnailPath) && new File(thumbnailPath).isFile()) {
					bmp = decode(thumbnailPath);
				}
				if (bmp == null && !TextUtils.isEmpty(imagePath)) {
					bmp = decode(imagePath);
				}
				if (bmp != null) {
					cache.put(key, bmp);
				}
				final Bitmap result = bmp;
				// The callback is posted to the main thread even when result is null, so the
				// caller can show a failure.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onImageLoaded(imageView, result, imagePath);
					}
				});
			}
		}.start();
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// For example, a 1000×800 image: sample 1 gives 1000 > 256, 2 gives 500, 4 gives 250 and
		// 200, so the loop stops at 4.
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
