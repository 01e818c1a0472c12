/*
 * Sends every Logger call to android.util.Log at the matching level. The varargs forms first build
 * the text with Logger2.format.
 */
package com.obdera.frame.log;

import android.util.Log;

public class AndroidLogger implements Logger {

    @Override
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void verbose(String tag, String message, Object... objects) {
        Log.v(tag, Logger2.format(message, objects));
    }

    @Override
    public void warn(String tag, String message, Object... objects) {
        Log.w(tag, Logger2.format(message, objects));
    }

    @Override
    public void debug(String tag, String message, Object... objects) {
        Log.d(tag, Logger2.format(message, objects));
    }

    @Override
    public void error(String tag, String message, Object... objects) {
        Log.e(tag, Logger2.format(message, objects));
    }

    @Override
    public void info(String tag, String message, Object... objects) {
        Log.i(tag, Logger2.format(message, objects));
    }

    /**
     * Nothing needs preparing for logcat, so open can be skipped for this logger.
     */
    @Override
    public void open() {
    }

    @Override
    public void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    @Override
    public void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
