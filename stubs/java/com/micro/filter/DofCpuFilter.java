package com.micro.filter;

import android.graphics.Bitmap;

/**
 * Stand-in for the engine's native depth-of-field filter, which can't run here: the blurred
 * border is left as it is.
 */
public class DofCpuFilter {

    public static void nativeblurBorder(Bitmap bitmap, int radius) {
    }
}
