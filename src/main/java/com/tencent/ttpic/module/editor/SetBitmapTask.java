/*
 * Runnable that passes a snapshot bitmap to the renderer when run; a null bitmap stops the
 * snapshot overlay from being drawn.
 */
package com.tencent.ttpic.module.editor;

import android.graphics.Bitmap;

class SetBitmapTask implements Runnable {
    final Bitmap bitmap;
    final PhotoView view;

    SetBitmapTask(PhotoView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        view.renderer.setSnapshot(bitmap);
    }
}
