/*
 * Static logging front end. Each level method takes a snapshot of the registered Logger instances
 * and calls the same method on each one. When enabled is false the snapshot is empty, so nothing
 * is written, though addLogger still opens each logger it adds. The list is guarded by the class
 * lock, while the loggers themselves run outside it.
 */
package com.obdera.frame.log;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志门面: 把每条日志分发给已添加的所有Logger(文件、logcat)
 */
public class Logger2 {
	/** 调试开关, 关闭时不输出任何日志 */
	public static boolean enabled = false;

	private static final List<Logger> loggers = new ArrayList<Logger>();

	/**
	 * 添加一个日志输出, 添加时打开它
	 */
	public static synchronized void addLogger(Logger logger) {
		// open runs before add, so a logger whose open throws is never registered.
		logger.open();
		loggers.add(logger);
	}

	/**
	 * 只保留给定的日志输出
	 */
	public static synchronized void setLogger(Logger logger) {
		loggers.clear();
		addLogger(logger);
	}

	/**
	 * 用参数格式化消息, 格式错误时返回原消息
	 */
	public static String format(String message, Object... objects) {
		// Without arguments the message is returned as is, so a literal "%" in it is left
		// untouched.
		if (message == null || objects == null || objects.length == 0) {
			return message;
		}
		try {
			// Example: format("%d items", 3) gives "3 items". format("%d", "x") throws inside, and
			// the raw "%d" is returned.
			return String.format(message, objects);
		} catch (Exception e) {
			return message;
		}
	}

	private static synchronized List<Logger> sinks() {
		// Copying the list lets callers iterate while another thread adds or replaces loggers.
		return enabled ? new ArrayList<Logger>(loggers) : new ArrayList<Logger>();
	}

	public static void debug(String tag, String message) {
		for (Logger logger : sinks())
			logger.debug(tag, message);
	}

	public static void debug(String tag, String message, Object... objects) {
		for (Logger logger : sinks())
			logger.debug(tag, message, objects);
	}

	public static void info(String tag, String message) {
		for (Logger logger : sinks())
			logger.info(tag, message);
	}

	public static void info(String tag, String message, Object... objects) {
		for (Logger logger : sinks())
			logger.info(tag, message, objects);
	}

	public static void warn(String tag, String message) {
		for (Logger logger : sinks())
			logger.warn(tag, message);
	}

	public static void warn(String tag, String message, Object... objects) {
		for (Logger logger : sinks())
			logger.warn(tag, message, objects);
	}

	public static void error(String tag, String message) {
		for (Logger logger : sinks())
			logger.error(tag, message);
	}

	public static void error(String tag, String message, Object... objects) {
		for (Logger logger : sinks())
			logger.error(tag, message, objects);
	}

	public static void verbose(String tag, String message) {
		for (Logger logger : sinks())
			logger.verbose(tag, message);
	}

	public static void verbose(String tag, String message, Object... objects) {
		for (Logger logger : sinks())
			logger.verbose(tag, message, objects);
	}

	/** 调试日志 */
	public static void log(String tag, String message) {
		debug(tag, message);
	}

	public static void logInfo(String tag, String message) {
		info(tag, message);
	}

	public static void logError(String tag, String message) {
		error(tag, message);
	}
}
