/*
 * Builds Android dialogs without showing them: an indeterminate spinner, a 0 to 100 horizontal
 * progress dialog, and an AlertDialog.Builder, so the caller still adds buttons and calls show().
 */
package com.obdera.frame.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.obdera.frame.utils.StringUtils;

/**
 * 对话框工具类
 */
public class DialogUtils {

	/**
	 * 创建转动对话框
	 */
	public static ProgressDialog createSpinnerDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
		// Spinner with no progress value; cancelable, so the back key dismisses it.
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * 创建警告对话框
	 */
	public static AlertDialog.Builder createAlertDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// An empty title or message is left unset rather than shown blank.
		if (StringUtils.isNotEmpty(title)) {
			builder.setTitle(title);
		}
		if (StringUtils.isNotEmpty(message)) {
			builder.setMessage(message);
		}
		return builder;
	}

	/**
	 * 创建进度对话框
	 */
	public static ProgressDialog createProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage(message);
		// Range 0 to 100 starting at 0; the caller moves it with setProgress.
		dialog.setMax(100);
		dialog.setProgress(0);
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		return dialog;
	}
}
