package com.micro.filter;

import android.graphics.Bitmap;

/**
 * Stand-in for the GL filter engine's native image: an image held as a Bitmap. A bound image
 * shares the bitmap's pixels; the other factories copy.
 */
public class QImage {

    private Bitmap bitmap;

    private QImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Shares the bitmap's pixels. */
    public static QImage BindBitmap(Bitmap bitmap) {
        return new QImage(bitmap);
    }

    /** Copies the bitmap. */
    public static QImage Bitmap2QImage(Bitmap bitmap) {
        return new QImage(bitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    public void UnBindBitmap(Bitmap bitmap) {
        this.bitmap = null;
    }

    public QImage CreateImageFromQImage() {
        return Bitmap2QImage(bitmap);
    }

    /** Writes the pixels into a mutable bitmap of the same size. */
    public void ToBitmap(Bitmap dst) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        dst.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /** The native side's region of interest is its pixels here, which are always current. */
    public void nativeUpdateROI() {
    }

    /** The pixels, for the native stand-ins that work on them. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** New pixels, of any size, for the native stand-ins. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void Dispose() {
        bitmap = null;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
