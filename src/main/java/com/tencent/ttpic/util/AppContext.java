package com.tencent.ttpic.util;

import android.content.Context;

/**
 * Holds the application context; the Application sets it when the process starts.
 */
public class AppContext {

    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
