/*
 * Drops every preview image the history manager holds: each non-null image is recycled, and its
 * field or cache slot is set to null.
 */
package com.tencent.ttpic.module.editor;

class ClearCacheRunnable implements Runnable {

    final HistoryManager owner;

    ClearCacheRunnable(HistoryManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The view lets go of its preview before the images below are recycled.
        owner.photoView.setPreview(null, false);

        if (owner.currentPreview != null) {
            owner.currentPreview.recycle();
        }
        owner.currentPreview = null;

        if (owner.scaledPreview != null) {
            owner.scaledPreview.recycle();
        }
        owner.scaledPreview = null;

        for (int i = 0; i < owner.previewCache.length; i++) {
            if (owner.previewCache[i] != null) {
                owner.previewCache[i].recycle();
            }
            owner.previewCache[i] = null;
        }
    }
}
