package com.obdera.medfy.phone.personal.util;

import android.text.TextUtils;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.medfy.phone.app.entity.PageExtra;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.locks.ReentrantLock;

public class CacheUtil {

	private static final ReentrantLock lock = new ReentrantLock();

	private static String cacheDir() {
		return getFilesPath() + appDir(uidPrefix("_cache_suffix"));
	}

	/**
	 * 应用程序的路径
	 */
	public static String appDir(String what) {
		return ConfigManager.getInstance().getProperties().getProperty("appname", "demoapp") + "/"
				+ what;
	}

	public static String getFilesPath() {
		return BaseApplication.getInstance().getFilesDir().getAbsolutePath();
	}

	private static String uidPrefix(String what) {
		return PageExtra.getUid() + what;
	}

	public static String suffix = ".txt";

	/** Ends the cache keys of the app's parsers (area info, private key). */
	public static String keySuffix = "_cache";

	/** The cache folder of the current user, ending in "/". */
	public static String getCacheDir() {
		return cacheDir() + "/";
	}

	public static String getFileName(String name) {
		return name + suffix;
	}

	/**
	 * Saves body under key in the file at filePath: the key is written on the first line, so a
	 * read with another key finds nothing.
	 */
	public static void saveCache(String key, String filePath, String body) {
		File f = new File(filePath);
		writeFile(f.getName(), f.getParent(), key + "\n" + body);
	}

	/** What saveCache stored under key at filePath, or "" when there is none. */
	public static String readCache(String key, String filePath) {
		File f = new File(filePath);
		String data = readFile(f.getName(), f.getParent());
		return data.startsWith(key + "\n") ? data.substring(key.length() + 1) : "";
	}

	/**
	 * 保存
	 * 
	 * @param key
	 *            字段
	 * @param body
	 *            内容
	 */
	public static void save(String key, String body) {
		writeFile(uidPrefix(key + suffix), CacheUtil.cacheDir(), body);
	}

	/**
	 * 写入文件数据
	 * 
	 * @param fileName
	 *            文件名
	 * @param fileDir
	 *            文件存储地址
	 * @param fileData
	 *            文件内容
	 */
	public static void writeFile(String fileName, String fileDir,
			String fileData) {
		if (TextUtils.isEmpty(fileData)) {
			return;
		}
		lock.lock();
		OutputStream out = null;
		try {
			File dir = new File(fileDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (dir.exists()) {
				File f = new File(dir, fileName);
				if (f.exists()) {
					f.delete();
				}
				out = new FileOutputStream(f);
				out.write(fileData.getBytes("utf-8"));
				out.flush();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			lock.unlock();
		}
	}

	/**
	 * 读取文件数据
	 * 
	 * @param fileName
	 *            文件名
	 * @param fileDir
	 *            文件存储地址
	 * @return
	 */
	public static String readFile(String fileName, String fileDir) {
		String fileData = "";
		File dir = new File(fileDir);
		File f = new File(dir, fileName);
		if (f.exists()) {
			InputStream in = null;
			try {
				in = new FileInputStream(f);
				byte[] bytes = new byte[1024];
				int l;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while (true) {
					l = in.read(bytes);
					if (l == -1) {
						break;
					}
					bos.write(bytes, 0, l);
				}
				fileData = new String(bos.toByteArray(), "utf-8");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return fileData;
	}

	/**
	 * 读取
	 * 
	 * @param key
	 * @return
	 */
	public static String read(String key) {
		return readFile(uidPrefix(key + suffix), cacheDir());
	}
}
