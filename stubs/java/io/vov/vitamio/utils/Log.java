package io.vov.vitamio.utils;

/**
 * Plain stand-in for the Vitamio player plugin, which is not served: its log hands on to the
 * platform log.
 */
public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
