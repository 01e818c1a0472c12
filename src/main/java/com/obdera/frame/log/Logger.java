/*
 * The logging contract shared by AndroidLogger and FileNewLogger. Both offer plain and varargs
 * forms for five levels, plus open, which FileNewLogger needs called before it can write.
 */
package com.obdera.frame.log;

public interface Logger {
	public void open();

	public void debug(String tag, String message);

	public void verbose(String tag, String message, Object... objects);

	public void error(String tag, String message);

	public void warn(String tag, String message, Object... objects);

	public void info(String tag, String message);

	public void debug(String tag, String message, Object... objects);

	public void verbose(String tag, String message);

	public void error(String tag, String message, Object... objects);

	public void warn(String tag, String message);

	public void info(String tag, String message, Object... objects);
}
