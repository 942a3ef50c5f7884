/*
 * Turns a bitmap into the manager's current preview and rebuilds the preview cache, then finishes
 * the callback with true. Once the manager is released, it only finishes the callback with false.
 */
package com.tencent.ttpic.module.editor;

import android.graphics.Bitmap;

import com.tencent.view.PreviewImage;

class SetBitmapRunnable implements Runnable {

    final HistoryManager owner;

    final Bitmap bitmap;

    final DoneCallback callback;

    SetBitmapRunnable(HistoryManager owner, Bitmap bitmap, DoneCallback callback) {
        this.owner = owner;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (!owner.released) {
            // The applying flag is raised before the preview cache is rebuilt.
            owner.applying = true;
            owner.currentPreview = PreviewImage.fromBitmap(bitmap);
            owner.updatePreviewCache();
            owner.finish(callback, true);
        } else {
            owner.finish(callback, false);
        }
    }
}
