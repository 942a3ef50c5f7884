package com.tencent.ttpic.util;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.tencent.ttpic.R;
import com.tencent.ttpic.common.view.ExToast;

import java.io.File;

/**
 * Paths and platform checks shared by the modules.
 */
public class PathUtil {

    public static final String ASSETS = "assets://";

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
     * A material folder as the loaders read it: an "assets://" folder becomes its path in the
     * assets, an absolute one stays.
     */
    public static String normalize(String path) {
        return path != null && path.startsWith(ASSETS) ? path.substring(ASSETS.length()) : path;
    }

    /** The folder of the makeup renderer's model files. */
    public static String getModelDir() {
        return new File(AppContext.getContext().getFilesDir(), "model").getPath();
    }

    /** The toast that tells a save's result code (ImageTasks), or null for a code it has no words for. */
    public static ExToast makeResultToast(Context context, int code) {
        int text = code == ImageTasks.SAVED ? R.string.save_done : code == ImageTasks.OUT_OF_MEMORY
                ? R.string.save_failed_oom : code == ImageTasks.WRITE_FAILED ? R.string.save_failed_write : 0;
        return text == 0 ? null : ExToast.makeText(context, text, Toast.LENGTH_SHORT);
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
