package io.vov.vitamio.utils;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

/**
 * Plain stand-in for the Vitamio player plugin, which is not served: without its native engine
 * no processor counts as supported.
 */
public class CPUUtils {

    /**
     * @return false: the engine that would run on this processor is not here
     */
    public static boolean isVitamioSupport() {
        return false;
    }

    /**
     * @return false: no processor feature for HD playback is found without the engine
     */
    public static boolean checkFeature() {
        return false;
    }

    /** Sets the surface to the 32-bit format that the player draws in. */
    public static void setPixelFormat(SurfaceHolder holder) {
        if (holder != null) {
            holder.setFormat(PixelFormat.RGBA_8888);
        }
    }
}
