package com.tencent.util;

import android.util.Log;

/**
 * Log wrapper for the engine code.
 */
public class LogUtil {

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
