/*
 * Lists a folder's files sorted by name or by modification time, and sorts file names into rough
 * type groups by extension. Sorting works on the array from listFiles, in place.
 */
package com.obdera.medfy.phone.personal.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 简单的文件扫描，排序工具类
 */
public class FileScanner {
	/**
	 * 获取排序后的文件列表
	 * 
	 * @param dir
	 *            ：传入文件夹对象
	 * @param sortType
	 *            ：排序类型。1-按照文件名排序，2-按照日期排序
	 * @param isAscent
	 *            ：是否为升序，true-升序，false-降序
	 * @return ：排序后的列表
	 */
	public static List<File> sortedFiles(File dir, final int sortType,
			final boolean isAscent) {
		File[] oldFiles = null;
		oldFiles = dir.listFiles();
		List<File> newFiles = null;
		// listFiles returns null when dir is not a readable directory; that case and an empty
		// folder both give an empty, growable list.
		if (oldFiles == null || oldFiles.length < 1) {
			newFiles = new ArrayList<File>(0);
		} else {
			// Arrays.asList wraps the array, so the result is fixed-size: add or remove on it
			// throws UnsupportedOperationException.
			newFiles = Arrays.asList(oldFiles);
			Collections.sort(newFiles, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					int ret;
					if (2 == sortType) {
						long diff = f1.lastModified() - f2.lastModified();
						// Comparing by sign avoids casting a long difference to int, which could
						// flip the result for large time gaps.
						ret = diff > 0 ? 1 : (diff < 0 ? -1 : 0);
					} else {
						// Every sortType other than 2 sorts by name, ignoring case.
						ret = f1.getName().compareToIgnoreCase(f2.getName());
					}
					return isAscent ? ret : -ret;
				}
			});
		}
		return newFiles;
	}

	public static int getFileType(String fileName) {
		int type = 0;
		// Uses contains, not an end match, and checks groups in order, so "a.zip.txt" gives 1 and
		// a name with none of these gives 0.
		if (fileName.contains(".db") || fileName.contains(".zip")) {
			type = 1;
		} else if (fileName.contains(".xml") || fileName.contains(".txt")) {
			type = 2;
		} else if (fileName.contains(".amr") || fileName.contains(".mp4")) {
			type = 3;
		}
		return type;
	}

}
