/*
 * Builds display strings for a device information screen from Build fields, kernel text files,
 * ActivityManager memory figures and StorageUtils byte counts, with a few values forwarded to
 * DeviceUtils2 and DateUtils. File reads go through readLine, which yields null on any read error,
 * and the CPU getters turn that null into an empty string.
 */
package com.obdera.frame.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

/**
 * 设备硬件信息, 用于设备信息页面
 */
public class DeviceUtils {

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getSdkVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getSystemTime() {
		return DateUtils.format(new Date());
	}

	public static String getDeviceId(Context context) {
		return DeviceUtils2.getDeviceId(context);
	}

	public static String getVersionName(Context context) {
		return DeviceUtils2.getVersionName(context);
	}

	/** CPU最高频率, 读不到时为"" */
	public static String getCpuFrequency() {
		String khz = readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", null);
		if (khz == null)
			return "";
		try {
			// The file holds kHz, so "1804800" becomes "1804MHz" with the remainder dropped;
			// non-numeric text is returned as read.
			return Long.parseLong(khz.trim()) / 1000 + "MHz";
		} catch (NumberFormatException e) {
			return khz;
		}
	}

	/** CPU名称(/proc/cpuinfo中的Hardware或model name), 读不到时为"" */
	public static String getCpuName() {
		// The "Hardware" line is tried first and "model name" only when it is absent.
		String line = readLine("/proc/cpuinfo", "Hardware");
		if (line == null)
			line = readLine("/proc/cpuinfo", "model name");
		// Keeps the trimmed text after the first colon, e.g. "Hardware\t: ABC" gives "ABC"; with
		// no colon indexOf gives -1 and the whole line is kept.
		return line == null ? "" : line.substring(line.indexOf(':') + 1).trim();
	}

	/**
	 * Returns the first line starting with prefix, or the very first line when prefix is null;
	 * null comes back at end of file or on an IOException, which includes a missing file, and the
	 * reader is closed in finally on every path.
	 */
	private static String readLine(String file, String prefix) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				if (prefix == null || line.startsWith(prefix))
					return line;
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	private static ActivityManager.MemoryInfo memoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info;
	}

	public static String getTotalMemory(Context context) {
		// formatFileSize chooses the unit and the number format from the context's locale.
		return Formatter.formatFileSize(context, memoryInfo(context).totalMem);
	}

	public static String getAvailableMemory(Context context) {
		return Formatter.formatFileSize(context, memoryInfo(context).availMem);
	}

	public static String getTotalStorage(String path) {
		return formatSize(StorageUtils.getTotalBytes(path));
	}

	public static String getAvailableStorage(String path) {
		return formatSize(StorageUtils.getAvailableBytes(path));
	}

	private static String formatSize(long bytes) {
		// Binary gigabytes with two decimals: 34,359,738,368 bytes gives "32.00GB".
		return String.format("%.2fGB", bytes / 1024f / 1024f / 1024f);
	}
}
