/*
 * Wraps java.io.File for directory creation, recursive deletion and text writing, returning false
 * for a null path and for the failures these methods catch. Several public names are aliases of
 * createDirectory or delete.
 */
package com.obdera.frame.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 创建目录(含上级目录), 目录已存在或创建成功时返回true
	 */
	public static boolean createDirectory(String path) {
		if (path == null)
			return false;
		File dir = new File(path);
		// isDirectory is checked first because mkdirs returns false for a directory that already
		// exists; a path that exists as a plain file gives false.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean createDir(String path) {
		return createDirectory(path);
	}

	public static boolean createDirs(String path) {
		return createDirectory(path);
	}

	public static boolean mkdirs(String path) {
		return createDirectory(path);
	}

	/**
	 * 删除文件或整个目录
	 */
	public static boolean delete(String path) {
		if (path == null)
			return false;
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		// listFiles is null for a plain file, so files skip the loop; children go first because
		// File.delete fails on a non-empty directory, and their results are ignored, so only the
		// top-level delete decides the return value.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	public static boolean deleteFile(String path) {
		return delete(path);
	}

	public static boolean deleteDir(String path) {
		return delete(path);
	}

	public static boolean deleteDirectory(String path) {
		return delete(path);
	}

	/** 路径所在分区是否至少有sizeMb兆可用 */
	public static boolean isAvailable(String path, long sizeMb) {
		return StorageUtils.hasEnoughSpace(path, sizeMb);
	}

	/**
	 * 写文本文件, encoding为空时用UTF-8
	 */
	public static boolean writeFile(String path, String content, String encoding) {
		if (path == null || content == null)
			return false;
		File file = new File(path);
		// The parent is created first so a new nested path can be written; a bare file name has no
		// parent and is resolved against the working directory.
		if (file.getParentFile() != null)
			createDirectory(file.getParent());
		OutputStreamWriter writer = null;
		try {
			// FileOutputStream replaces any existing content; an unknown encoding name throws
			// UnsupportedEncodingException, an IOException, and so returns false.
			writer = new OutputStreamWriter(new FileOutputStream(file),
					StringUtils.isEmpty(encoding) ? "UTF-8" : encoding);
			writer.write(content);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
