package com.obdera.medfy.phone.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ImageUtil {

	private static Map<String, Bitmap> memoryCache = new LinkedHashMap<String, Bitmap>();

	public static void loadImage(final Context context, final ImageView imageView) {

		try {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.headsculpture);
			setScaledBitmap(imageView, bitmap);

			final String uid = PageExtra.getUid();
			final String url = MedfyPreferences.getInstance().getImageUrl(uid);
			Log.d("ImageUtil", "url=" + url);

			bitmap = memoryCache.get(PageExtra.getUid() + url);
			if (bitmap == null) {
				if (TextUtils.isEmpty(url)) {
					return;
				}
				Bitmap fileCache = null;
				try {
					fileCache = BitmapManager.getInstance().loadCachedBitmap(
							url, context);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					ImageUtil.clearMemoryCache();
				}
				if (fileCache != null) {
					Log.d("ImageUtil", "get from file cache");
					setScaledBitmap(imageView, fileCache);
					trimMemoryCache();
					memoryCache.put(PageExtra.getUid() + url, fileCache);
				} else if (NetworkUtils.isNetworkAvailable(context)
						&& url.startsWith("http")) {
					ImageRequest request = new ImageRequest(
							url, new Response.Listener<Bitmap>() {
								@Override
								public void onResponse(Bitmap response) {
									Bitmap bitmap = response;
									if (bitmap != null) {
										Log.d("ImageUtil", "get from Net");
										setScaledBitmap(imageView, bitmap);
										BitmapManager.getInstance().saveBitmap(
												url, bitmap, context);
										trimMemoryCache();
										memoryCache.put(
												PageExtra.getUid() + url,
												bitmap);
									}
								}
							}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									Log.d("ImageUtil", "onErrorResponse");
								}
							});
					BaseApplication.getInstance().addToRequestQueue(request);
				}
			} else {
				Log.d("ImageUtil", "get from memory cache");
				setScaledBitmap(imageView, bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			ImageUtil.clearMemoryCache();
		}
	}

	private static void trimMemoryCache() {
		if (memoryCache.size() > 10) {
			clearMemoryCache();
		}
	}

	private static void setScaledBitmap(ImageView imageView, Bitmap bitmap) {
		try {
			imageView.setImageBitmap(scaleBitmap(bitmap, 140, 140));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		int imageWidth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale((float) width / imageWidth, (float) height
				/ imageHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight,
				matrix, true);
	}

	public static void clearMemoryCache() {
		memoryCache.clear();
	}
}
