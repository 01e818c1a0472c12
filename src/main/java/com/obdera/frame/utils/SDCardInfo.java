/*
 * Keeps one instance holding the application context and derives the storage roots from
 * getExternalFilesDirs on every call, so a volume that appears later is listed on the next call.
 * The first root is taken as internal storage and the second as the external card.
 */
package com.obdera.frame.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备上的存储卡: 第一个为内置存储, 其后为外置SD卡
 */
public class SDCardInfo {

	private static SDCardInfo instance;

	private Context context;

	private SDCardInfo(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized SDCardInfo getInstance(Context context) {
		if (instance == null)
			instance = new SDCardInfo(context);
		return instance;
	}

	/**
	 * 所有已挂载存储卡的根目录
	 */
	public String[] getPaths() {
		List<String> paths = new ArrayList<String>();
		// Each entry is this app's files dir on one volume, e.g.
		// "/storage/emulated/0/Android/data/<pkg>/files", and cutting at "/Android/data/" leaves
		// "/storage/emulated/0"; null entries are volumes not currently available and are skipped.
		File[] dirs = context.getExternalFilesDirs(null);
		if (dirs != null) {
			for (File dir : dirs) {
				if (dir == null)
					continue;
				String path = dir.getAbsolutePath();
				int index = path.indexOf("/Android/data/");
				paths.add(index > 0 ? path.substring(0, index) : path);
			}
		}
		return paths.toArray(new String[paths.size()]);
	}

	public String[] getSdCardPaths() {
		return getPaths();
	}

	/** 内置存储, 没有时为null */
	public String getInternalPath() {
		String[] paths = getPaths();
		return paths.length > 0 ? paths[0] : null;
	}

	/** 外置SD卡, 没有时为null */
	public String getExternalPath() {
		String[] paths = getPaths();
		return paths.length > 1 ? paths[1] : null;
	}

	/**
	 * 能否在该路径创建文件(创建后删除)
	 */
	public static boolean canWrite(String path) {
		File file = new File(path);
		try {
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			// createNewFile returns false for an existing file, so a path that already exists also
			// counts as writable.
			boolean created = file.createNewFile() || file.exists();
			file.delete();
			return created;
		} catch (Exception e) {
			// Any exception, such as an IOException or SecurityException, reads as not writable.
			return false;
		}
	}
}
