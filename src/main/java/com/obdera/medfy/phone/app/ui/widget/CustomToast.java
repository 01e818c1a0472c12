/*
 * Shows a short Toast with the given text at the screen centre, with no offset.
 */
package com.obdera.medfy.phone.app.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 屏幕中间的短Toast
 */
public class CustomToast {

	public static void show(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
