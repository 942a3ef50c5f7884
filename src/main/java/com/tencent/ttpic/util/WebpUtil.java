package com.tencent.ttpic.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * WebP pictures, which the platform decodes.
 */
public class WebpUtil {

    /** Puts the picture's size in width[0] and height[0]; false when it is no picture. */
    public static boolean getInfo(byte[] data, int[] width, int[] height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        width[0] = bounds.outWidth;
        height[0] = bounds.outHeight;
        return bounds.outWidth > 0 && bounds.outHeight > 0;
    }

    public static Bitmap decode(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
