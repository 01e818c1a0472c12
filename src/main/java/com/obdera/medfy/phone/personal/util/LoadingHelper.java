/*
 * Static helpers that hide the soft keyboard for the activity's focused view; lockInput also
 * clears that view's focus.
 */
package com.obdera.medfy.phone.personal.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 提交请求时收起输入法
 */
public class LoadingHelper {

	/** 请求开始：收起输入法 */
	public static void show(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With nothing focused there is no window token to use, so nothing is hidden.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** 请求期间：输入框失去焦点并收起输入法 */
	public static void lockInput(Activity activity) {
		// show must run before clearFocus: it finds the keyboard's window through getCurrentFocus,
		// which may no longer return the edit field once focus is cleared.
		show(activity);
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			focus.clearFocus();
		}
	}
}
