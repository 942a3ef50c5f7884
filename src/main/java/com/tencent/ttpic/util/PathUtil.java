package com.tencent.ttpic.util;

import android.content.Context;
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

    /** The status bar's height, or 0 when the system has none. */
    public static int getBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id != 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Sets up the native GL environment of the image engine; the engine here needs none.
     */
    public static void initGlEnvironment() {
    }
}
