package com.obdera.chinaacc.lplayer.utils;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

/**
 * Plain stand-in for the maker's native video player, which is not served: without its engine
 * no processor counts as supported.
 */
public class CPUUtils {

    /**
     * @return false: the player engine is not here
     */
    public static boolean isCdelPlayerSupport() {
        return false;
    }

    /**
     * @return false: HD playback needs the player engine
     */
    public static boolean isHDVideoSupport() {
        return false;
    }

    /** Sets the surface to the 32-bit format that the player draws in. */
    public static void setPixelFormat(SurfaceHolder holder) {
        if (holder != null) {
            holder.setFormat(PixelFormat.RGBA_8888);
        }
    }
}
