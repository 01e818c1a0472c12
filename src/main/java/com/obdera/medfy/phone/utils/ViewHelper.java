/*
 * View helpers: widen a view's touch area through its parent's TouchDelegate, fade images in on
 * their first load with Universal Image Loader, and build that library's display options.
 */
package com.obdera.medfy.phone.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ViewHelper {
	public static void expandTouchArea(final View view, final int top,
			final int bottom, final int left, final int right) {

		View parentView = (View) view.getParent();
		// Deferred to the parent's queue, so the hit rectangle is read later rather than at call
		// time, when layout may not have set it yet.
		parentView.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				view.setEnabled(true);
				view.getHitRect(bounds);

				// Each edge moves outward by its own pixel count; e.g. top 10 moves the top edge
				// up by 10.
				bounds.top -= top;
				bounds.bottom += bottom;
				bounds.left -= left;
				bounds.right += right;

				TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

				// A parent holds a single TouchDelegate, so a second call for another child of the
				// same parent replaces the first.
				if (View.class.isInstance(view.getParent())) {
					((View) view.getParent()).setTouchDelegate(touchDelegate);
				}
			}
		});
	}

	// 图片加载显示动画
	public static class FadeInImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so all listener instances share one record of shown URIs, which
		 * grows with each new URI.
		 */
		final static List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(final String imageUri, View view,
				Bitmap loadedBitmap) {
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				// Only the first successful load of a URI fades in; later loads show it at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
		}

	}

	public static DisplayImageOptions createDisplayOptions(int imgId) {
		// One image serves both while loading and on failure; RGB_565 drops alpha to use 2 bytes
		// per pixel.
		return new DisplayImageOptions.Builder().showImageOnLoading(imgId)
				.showImageOnFail(imgId).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory().cacheOnDisc()
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.build();
	}

}
