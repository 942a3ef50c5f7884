/*
 * Completion callback that refreshItem hands to ImageEffects.processAsync. It stores the processed
 * bitmap into the item at the given index, recycling the one it replaces, then runs the caller's
 * runnable if one was given.
 */
package com.tencent.ttpic.module.collage;

import android.graphics.Bitmap;

class SetBitmapTask implements Runnable {
    final CollageManager owner;
    final CollageData collage;
    final int index;
    final Bitmap bitmap;
    final Runnable onDone;

    SetBitmapTask(CollageManager owner, CollageData collage, int index, Bitmap bitmap, Runnable onDone) {
        this.owner = owner;
        this.collage = collage;
        this.index = index;
        this.bitmap = bitmap;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        owner.setItemBitmap(collage, index, bitmap);
        if (onDone != null) {
            onDone.run();
        }
    }
}
