package com.obdera.frame.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.obdera.frame.utils.ViewUtils;

/**
 * 弹出提示工具类
 */
public class ToastUtils {

	/**
	 * 弹出短时间提示
	 * 
	 * @param context
	 *            上下文
	 * @param resId
	 *            提示信息资源id
	 */
	public static void showShort(Context context, int resId) {
		showToast(context, resId, Toast.LENGTH_SHORT);
	}

	/**
	 * 弹出短时间提示
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            提示信息
	 */
	public static void showShort(Context context, CharSequence text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}

	/**
	 * 弹出长时间提示
	 * 
	 * @param context
	 *            上下文
	 * @param resId
	 *            提示信息资源id
	 */
	public static void showLong(Context context, int resId) {
		showToast(context, resId, Toast.LENGTH_LONG);
	}

	/**
	 * 弹出长时间提示
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            提示信息
	 */
	public static void showLong(Context context, CharSequence text) {
		showToast(context, text, Toast.LENGTH_LONG);
	}

	/**
	 * 在屏幕中间弹出短时间提示
	 */
	public static void showCenteredShort(Context context, CharSequence text) {
		if (ViewUtils.canShowToast()) {
			// Same check as showToast, but the toast is built here so gravity can be set before
			// showing.
			Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			// Centers the toast with no x or y offset.
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * 在屏幕中间弹出长时间提示
	 */
	public static void showCenteredLong(Context context, int resId) {
		if (ViewUtils.canShowToast()) {
			Toast toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * 弹出提示
	 * 
	 * @param context
	 *            上下文
	 * @param resId
	 *            提示信息资源id
	 * @param duration
	 *            时间间隔
	 */
	public static void showToast(Context context, int resId, int duration) {
		// Every method here checks ViewUtils.canShowToast() first and shows nothing when it
		// returns false.
		if (ViewUtils.canShowToast()) {
			// duration is expected to be Toast.LENGTH_SHORT or Toast.LENGTH_LONG. An unknown resId
			// throws Resources.NotFoundException.
			Toast.makeText(context, resId, duration).show();
		}
	}

	/**
	 * 弹出提示
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            提示信息
	 * @param duration
	 *            时间间隔
	 */
	public static void showToast(Context context, CharSequence text, int duration) {
		if (ViewUtils.canShowToast()) {
			Toast.makeText(context, text, duration).show();
		}
	}

}
