/*
 * Runnable that passes a stored bitmap to PortraitImageview.setImageBitmap, so the call can be
 * posted to run later.
 */
package com.tencent.ttpic.module.crop;

import android.graphics.Bitmap;

class SetBitmapRunnable implements Runnable {
    final PortraitImageview imageView;
    final Bitmap bitmap;

    SetBitmapRunnable(PortraitImageview imageView, Bitmap bitmap) {
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        imageView.setImageBitmap(bitmap);
    }
}
