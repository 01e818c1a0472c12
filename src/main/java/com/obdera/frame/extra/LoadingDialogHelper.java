/*
 * Keeps at most one LoadingDialog app-wide in a static field: showing a new dialog cancels the
 * previous one, and dismissing cancels it and clears the field.
 */
package com.obdera.frame.extra;

import android.app.Activity;
import android.content.Context;

import com.obdera.frame.widget.LoadingDialog;

public abstract class LoadingDialogHelper {

	public static LoadingDialog dialog;

	public static void showDialog(Context context, String msg) {

		// Any non-null context is cast to Activity, so it must be one.
		if (context == null || ((Activity) context).isFinishing()) {
			return;
		}

		if (dialog != null) {
			dialog.cancel();
		}

		dialog = new LoadingDialog(context);
		dialog.show();
		dialog.setMessage(msg);
	}

	public static void dismissDialog(Context context) {
		if (context == null || dialog == null) {
			return;
		}
		dialog.cancel();
		dialog = null;
	}

}
