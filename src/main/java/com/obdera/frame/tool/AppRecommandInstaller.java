/*
 * Opens the app for the FrameInfo given to setAppInfo(), or views its download address; install()
 * does nothing until that has been set.
 */
package com.obdera.frame.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obdera.frame.model.FrameInfo;

/**
 * 推荐应用: 已安装则打开, 否则打开其下载地址
 */
public class AppRecommandInstaller {

	private Context context;
	private FrameInfo appInfo;

	public AppRecommandInstaller(Context context) {
		this.context = context;
	}

	public void setAppInfo(FrameInfo appInfo) {
		this.appInfo = appInfo;
	}

	public void install() {
		if (appInfo == null)
			return;
		// RecommendParser把包名放在url, 下载地址放在size
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				appInfo.getUrl());
		// getLaunchIntentForPackage returns null when the package is absent or has no launcher
		// activity, and then the address is viewed instead.
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appInfo.getSize()));
		}
		// NEW_TASK lets a non-Activity context start the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
