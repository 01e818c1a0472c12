/*
 * Marks the activity's result as RESULT_OK so the screen that opened it learns a record was saved;
 * the activity is not finished here.
 */
package com.obdera.medfy.phone.utils;

import android.app.Activity;

/**
 * 记录保存后的处理
 */
public class RecordUtil {

	/**
	 * 告诉打开记录页的界面已保存了新记录
	 */
	public static void onRecordSaved(Activity activity) {
		activity.setResult(Activity.RESULT_OK);
	}
}
