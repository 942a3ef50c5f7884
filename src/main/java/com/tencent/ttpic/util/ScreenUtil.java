package com.tencent.ttpic.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;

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

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Bokeh renders with OpenGL ES 3.0, so it needs a device that has it. */
    public static boolean isBokehSupported() {
        ActivityManager manager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        return manager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;
    }
}
