package com.tencent.ttpic.module.editor;

import android.graphics.Bitmap;

/**
 * Receives an image from the history on the UI thread; null when there is none.
 */
public interface ImageCallback {

    void onImage(Bitmap bitmap);
}
