package com.obdera.medfy.phone.faq.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 提示框: one dialog at a time with a title over the given view; the view's own buttons close it.
 */
public class DialogTishi {

	private static Dialog dialog;

	public static void showDialog(Context context, View view, String title) {
		closeDialog();
		dialog = new AlertDialog.Builder(context).setTitle(title).setView(view).create();
		dialog.show();
	}

	public static void closeDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
