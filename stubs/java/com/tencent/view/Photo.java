package com.tencent.view;

import android.graphics.Bitmap;

/**
 * Stand-in for the GL engine's photo texture: there is no GL texture here, so its id is 0 and
 * there is nothing to free; it keeps the size of the bitmap it was made from.
 */
public class Photo {

    private final int width;

    private final int height;

    private Photo(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    public static Photo create(Bitmap bitmap) {
        return new Photo(bitmap);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTexture() {
        return 0;
    }

    public void release() {
    }
}
