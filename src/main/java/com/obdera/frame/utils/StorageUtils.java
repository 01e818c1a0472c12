/*
 * Checks external storage state, reads free and total space through StatFs, and collects writable
 * storage roots. Each query reads the file system anew and keeps no state.
 */
package com.obdera.frame.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储卡工具
 */
public class StorageUtils {

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/** 存储卡已挂载且根目录可写 */
	public static boolean isAvailable() {
		return isSdCardMounted()
				&& isDirectoryAvailable(Environment.getExternalStorageDirectory()
						.getAbsolutePath());
	}

	/** 目录存在且可写 */
	public static boolean isDirectoryAvailable(String path) {
		File dir = new File(path);
		return dir.isDirectory() && dir.canWrite();
	}

	public static long getAvailableBytes(String path) {
		try {
			// A path StatFs rejects gives 0, which makes hasEnoughSpace false for any positive
			// size.
			return new StatFs(path).getAvailableBytes();
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	public static long getTotalBytes(String path) {
		try {
			return new StatFs(path).getTotalBytes();
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	/**
	 * 路径所在分区的可用空间是否至少有sizeMb兆
	 */
	public static boolean hasEnoughSpace(String path, long sizeMb) {
		// Example: sizeMb 300 needs 300 * 1024 * 1024 = 314,572,800 bytes free.
		return getAvailableBytes(path) >= sizeMb * 1024 * 1024;
	}

	public static String getAvailableSize(Context context, String path) {
		// A failed StatFs shows here as 0 bytes.
		return Formatter.formatFileSize(context, getAvailableBytes(path));
	}

	public static String getTotalSize(Context context, String path) {
		return Formatter.formatFileSize(context, getTotalBytes(path));
	}

	/**
	 * 查找所有可写的存储根目录
	 */
	public static String[] searchStoragePaths() {
		// The primary external directory comes first, then writable children of /storage, then
		// those of /mnt; exact-string duplicates are skipped.
		List<String> paths = new ArrayList<String>();
		if (isSdCardMounted()) {
			paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		for (String root : new String[] { "/storage", "/mnt" }) {
			File[] dirs = new File(root).listFiles();
			// listFiles gives null for a missing or unreadable root, which is then skipped.
			if (dirs == null)
				continue;
			for (File dir : dirs) {
				String path = dir.getAbsolutePath();
				if (dir.isDirectory() && dir.canWrite() && !paths.contains(path)) {
					paths.add(path);
				}
			}
		}
		return paths.toArray(new String[paths.size()]);
	}
}
