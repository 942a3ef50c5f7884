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

    public static PreviewImage copyOf(Bitmap bitmap) {
        return fromBitmap(bitmap);
    }

    /** Shares the bitmap's pixels. */
    public static PreviewImage wrap(Bitmap bitmap) {
        return new PreviewImage(bitmap);
    }

    /** A clear image of the size. */
    public static PreviewImage create(int width, int height) {
        return new PreviewImage(Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888));
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    /** No texture stands behind the image here. */
    public int getTextureId() {
        return 0;
    }

    /** The pixels, as getBitmap gives them. */
    public Bitmap toBitmap() {
        return getBitmap();
    }

    /** The same as recycle. */
    public void release() {
        recycle();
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
