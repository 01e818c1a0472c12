/*
 * Caches the display metrics and Resources in init, which must run before the other methods give
 * real values. Until then density is 1, the screen size is 0 and getResources is null. On top of
 * that cache it offers dp-to-pixel conversion, touch-area expansion and a low-storage check.
 */
package com.obdera.frame.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

/**
 * 界面工具: 启动时记录屏幕参数
 */
public class ViewUtils {

	public static float density = 1;
	public static float scaledDensity = 1;
	/**
	 * Set only by init, so they keep the size seen at that moment and do not follow rotation.
	 */
	public static int screenWidth;
	public static int screenHeight;

	private static Resources resources;

	public static void init(Context context) {
		resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		density = dm.density;
		scaledDensity = dm.scaledDensity;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public static Resources getResources() {
		return resources;
	}

	/** init之后才能弹出提示 */
	public static boolean canShowToast() {
		return resources != null;
	}

	public static int dip2px(float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5 + 0.5 = 5px.
		return (int) (dp * density + 0.5f);
	}

	public static int dipToPx(float dp) {
		return dip2px(dp);
	}

	public static int dp(float dp) {
		return dip2px(dp);
	}

	public static int dp2px(float dp) {
		return dip2px(dp);
	}

	public static int dpToPx(float dp) {
		return dip2px(dp);
	}

	/**
	 * 扩大view的点击区域(像素), 由父view代理
	 */
	public static void expandTouchArea(final View view, final int top,
			final int bottom, final int left, final int right) {
		final View parent = (View) view.getParent();
		if (parent == null)
			return;
		// Posted so the hit rect is read after layout; before layout it may still be all zero.
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				view.getHitRect(bounds);
				bounds.top -= top;
				bounds.bottom += bottom;
				bounds.left -= left;
				bounds.right += right;
				// A parent holds a single TouchDelegate, so expanding another child of the same
				// parent replaces this one.
				parent.setTouchDelegate(new TouchDelegate(bounds, view));
			}
		});
	}

	public static void expandClickArea(View view, int top, int bottom,
			int left, int right) {
		expandTouchArea(view, top, bottom, left, right);
	}

	public static void setPadding(View view, int top, int bottom, int left,
			int right) {
		// Despite its name, this changes no padding; it only expands the touch area.
		expandTouchArea(view, top, bottom, left, right);
	}

	public static void setTouchPadding(View view, int top, int bottom,
			int left, int right) {
		expandTouchArea(view, top, bottom, left, right);
	}

	/** 页面内容的根布局 */
	public static View getContentLayout(Activity activity) {
		ViewGroup content = (ViewGroup) activity
				.findViewById(android.R.id.content);
		// Child 0 is the root of the layout passed to setContentView.
		return content.getChildAt(0);
	}

	/** 存储卡可用空间不足300M */
	public static boolean isSdCardFull() {
		// Also true when StatFs fails, since the free size then reads as 0.
		return !StorageUtils.hasEnoughSpace(Environment
				.getExternalStorageDirectory().getAbsolutePath(), 300);
	}
}
