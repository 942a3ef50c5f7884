package com.tencent.ttpic.util;

import android.os.Build;

/**
 * Paths and platform checks shared by the modules.
 */
public class PathUtil {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Whether views can be animated by their properties (translation, alpha). */
    public static boolean supportsViewAnimation() {
        return hasHoneycomb();
    }

    /**
     * Whether the device needs views drawn in software, as devices on a compatibility list do;
     * there is no such list here.
     */
    public static boolean isCompatMode() {
        return false;
    }

    /**
     * Sets up the native GL environment of the image engine; the engine here needs none.
     */
    public static void initGlEnvironment() {
    }
}
