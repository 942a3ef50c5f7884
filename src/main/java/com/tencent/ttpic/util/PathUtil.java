package com.tencent.ttpic.util;

import android.os.Build;

/**
 * Paths and platform checks shared by the modules.
 */
public class PathUtil {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
