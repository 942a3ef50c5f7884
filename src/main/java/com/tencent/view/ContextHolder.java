package com.tencent.view;

import android.content.Context;

/**
 * The context the image engine works in.
 */
public class ContextHolder {

    public static Context appContext;
}
