package io.vov.vitamio;

import android.content.Context;

import java.io.File;

/**
 * Plain stand-in for the Vitamio player plugin, which is not served. Its native player engine
 * is not here, so it is never loaded; the plugin's downloaded ARM library is looked for at the
 * path that the download is told to use.
 */
public class Vitamio {

    /** The file name of the downloaded ARM library. */
    private static final String LIB_ARM = "libarm.so";

    /**
     * @return false: the player engine is never loaded here
     */
    public static boolean hasLibPlayer(Context context) {
        return false;
    }

    /**
     * @return whether the ARM library was downloaded to getLibARMPath
     */
    public static boolean hasLibARM(Context context) {
        return new File(getLibARMPath(context)).isFile();
    }

    /**
     * @return where the ARM library is downloaded to, in the app's private files
     */
    public static String getLibARMPath(Context context) {
        return new File(context.getDir("vitamio", Context.MODE_PRIVATE), LIB_ARM).getPath();
    }
}
