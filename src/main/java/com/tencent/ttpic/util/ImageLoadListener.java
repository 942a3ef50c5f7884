package com.tencent.ttpic.util;

import android.graphics.Bitmap;

import com.tencent.ttpic.common.ImageInfo;

/**
 * Told on the UI thread that ImageTasks loaded an image: the bitmap, null when it could not be
 * read, what is known of it, and its size before any scaling down.
 */
public interface ImageLoadListener {

    void onLoaded(Bitmap bitmap, ImageInfo info, int width, int height);
}
