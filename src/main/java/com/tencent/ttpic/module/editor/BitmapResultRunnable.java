package com.tencent.ttpic.module.editor;

import android.graphics.Bitmap;

/**
 * Hands PreviewBitmapRunnable's image to its callback on the UI thread.
 */
class BitmapResultRunnable implements Runnable {
    final PreviewBitmapRunnable parent;
    final Bitmap bitmap;

    BitmapResultRunnable(PreviewBitmapRunnable parent, Bitmap bitmap) {
        this.parent = parent;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        parent.callback.onImage(bitmap);
    }
}
