/*
 * Picks the platform source from ScreenUtils.isTablet(); the context argument is never read.
 */
package com.obdera.frame.utils;

import android.content.Context;

/**
 * 平台来源: 手机为"1", 平板为"7"
 */
public class PlatformUtil {

	public static String getPlatform(Context context) {
		return ScreenUtils.isTablet() ? "7" : "1";
	}
}
