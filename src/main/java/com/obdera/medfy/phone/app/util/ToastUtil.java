package com.obdera.medfy.phone.app.util;

import android.content.Context;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.ui.widget.ToastBuilder;

/**
 * 显示toast
 */
public class ToastUtil {

	public enum ToastType {
		WARNING, SUCC, ERR
	}

	public static void showToast(Context context, ToastType type, int msgId) {
		showToast(context, type, context.getResources().getString(msgId));
	}

	public static void showToast(Context context, ToastType type, String message) {
		switch (type) {
		case WARNING:
			new ToastBuilder(context).setIcon(R.drawable.course_labelzy)
					.setText(message).show();
			break;
		case SUCC:
			new ToastBuilder(context).setIcon(R.drawable.course_label02zc)
					.setText(message).show();
			break;
		case ERR:
			new ToastBuilder(context).setIcon(R.drawable.course_labelsb)
					.setText(message).show();
			break;
		}
	}
}
