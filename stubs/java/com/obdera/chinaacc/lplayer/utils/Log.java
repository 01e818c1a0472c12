package com.obdera.chinaacc.lplayer.utils;

/**
 * Plain stand-in for the maker's native video player, which is not served: its log hands on to
 * the platform log.
 */
public class Log {

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
