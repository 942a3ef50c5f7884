package com.tencent.ttpic.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preference files: material flags and counts, and the app-wide flags.
 */
public class PrefsUtil {

    private static final String PREFS_NAME = "ttpic_material";

    private static final String APP_PREFS_NAME = "ttpic_app";

    public static SharedPreferences getPrefs() {
        return AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getAppPrefs() {
        return AppContext.getContext().getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the number of new or updated items of a category from its last sync.
     */
    public static void setCategoryCount(String category, int count) {
        getPrefs().edit().putInt("category_count_" + category, count).apply();
    }
}
