package com.obdera.classroom.cwarepackage.util;

import android.app.Activity;

import com.obdera.frame.utils.StorageUtils;
import com.obdera.frame.widget.ToastUtils;

/**
 * Whether courseware packages can be imported now: they are read from the storage card.
 */
public class CwareImportChecker {

	/** @param showTip tells the user why not */
	public static boolean canImport(Activity activity, Boolean showTip) {
		if (!StorageUtils.isSdCardMounted()) {
			if (showTip) {
				ToastUtils.showCenteredShort(activity, "SD卡不可用！");
			}
			return false;
		}
		return true;
	}
}
