/*
 * Two static network checks the analysis code calls with a Context, each returning what
 * NetworkUtils answers for the method of the same name.
 */
package com.obdera.analysis.util;

import android.content.Context;

import com.obdera.frame.utils.NetworkUtils;

/**
 * 网络检查, answered by the framework's NetworkUtils.
 */
public class NetUtil {

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}

	public static boolean isNetworkConnected(Context context) {
		return NetworkUtils.isNetworkConnected(context);
	}
}
