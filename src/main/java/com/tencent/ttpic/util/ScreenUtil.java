package com.tencent.ttpic.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;

import java.io.File;

/**
 * Screen and storage helpers.
 */
public class ScreenUtil {

    /**
     * Returns the named folder under the app's files, creating it; null when it can't be made.
     */
    public static File getDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    public static boolean isLowEndDevice(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The JPEG file a picture saved at the time stamp goes to, in the app's pictures. */
    public static String getSavePath(String timeStr) {
        File dir = AppContext.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(dir != null ? dir : AppContext.getContext().getCacheDir(), "TTPic_" + timeStr + ".jpg").getPath();
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Bokeh renders with OpenGL ES 3.0, so it needs a device that has it. */
    public static boolean isBokehSupported() {
        ActivityManager manager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        return manager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;
    }
}
