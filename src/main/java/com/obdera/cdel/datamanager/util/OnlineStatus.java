package com.obdera.cdel.datamanager.util;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.utils.NetworkUtils;

/**
 * 在线状态 of a study record: "1" when it is made with a network, "0" without.
 */
public class OnlineStatus {

	public String get() {
		return NetworkUtils.isNetworkAvailable(BaseApplication.appContext) ? "1" : "0";
	}
}
