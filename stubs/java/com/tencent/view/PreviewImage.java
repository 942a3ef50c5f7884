package com.tencent.view;

import android.graphics.Bitmap;

/**
 * Stand-in for the GL engine's preview image, usable as a bitmap and as a texture: here it holds
 * its own copy of the pixels as a bitmap.
 */
public class PreviewImage {

    private Bitmap bitmap;

    private PreviewImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Copies the bitmap. */
    public static PreviewImage fromBitmap(Bitmap bitmap) {
        return new PreviewImage(bitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    public static PreviewImage copyOf(PreviewImage image) {
        return fromBitmap(image.bitmap);
    }

    /** The pixels; null once recycled. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
