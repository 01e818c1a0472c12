/*
 * Builds two directory paths, the app's private cache dir and a folder under the external storage
 * root named by the config property "downloadpath"; neither directory is created here.
 */
package com.obdera.frame.utils;

import android.content.Context;
import android.os.Environment;

import com.obdera.frame.extra.ConfigManager;

import java.io.File;

/**
 * 应用目录
 */
public class PathUtils {

	/** 缓存目录 */
	public static String getCachePath(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}

	/** 存储卡上的下载目录(配置项downloadpath) */
	public static String getDownloadPath(Context context) {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator
				+ ConfigManager.getInstance().getProperty("downloadpath");
	}
}
