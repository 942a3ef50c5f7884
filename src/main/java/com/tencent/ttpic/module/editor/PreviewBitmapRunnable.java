/*
 * Picks a preview image by undo stack depth and by whether the last change was a pop. It posts
 * that image's bitmap to the callback on the photo view's thread, first posting a save-failed
 * toast when there is none.
 */
package com.tencent.ttpic.module.editor;

import android.graphics.Bitmap;

import com.tencent.view.PreviewImage;

class PreviewBitmapRunnable implements Runnable {

    final HistoryManager owner;

    final ImageCallback callback;

    PreviewBitmapRunnable(HistoryManager owner, ImageCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        // With three commands the index is 1 after a push and 2 after a pop; a negative index
        // falls back to the current preview.
        int index = owner.undoStack.size() - (owner.popped ? 1 : 2);
        PreviewImage previewImage;
        if (index < 0) {
            previewImage = owner.currentPreview;
        } else {
            previewImage = owner.previewCache[owner.cacheIndex(index)];
        }
        Bitmap bitmap = previewImage != null ? previewImage.getBitmap() : null;
        if (bitmap == null) {
            owner.photoView.post(new SaveFailedToastRunnable(this));
        }
        owner.photoView.post(new BitmapResultRunnable(this, bitmap));
    }
}
