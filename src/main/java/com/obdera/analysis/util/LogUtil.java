/*
 * Both logging methods have empty bodies, so every call discards its message.
 */
package com.obdera.analysis.util;

/**
 * 日志输出工具类（当前为空实现，不输出任何内容）
 */
public class LogUtil {

	public static void logDebug(String tag, String msg) {
	}

	public static void logInfo(String tag, String msg) {
	}
}
