/*
 * Receives the result of an image load and hands it to PhotoCropActivity. It first hides the
 * loading dialog and reports failure when no bitmap arrived. Otherwise it records the image size
 * and builds the crop views from the bitmap, using the activity's crop and output sizes.
 */
package com.tencent.ttpic.module.crop;

import android.graphics.Bitmap;

import com.tencent.ttpic.common.ImageInfo;
import com.tencent.ttpic.util.ImageLoadListener;

class BitmapLoadHandler implements ImageLoadListener {
    final PhotoCropActivity activity;

    BitmapLoadHandler(PhotoCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(final Bitmap bitmap, ImageInfo info, final int width, final int height) {
        activity.hideLoadingDialog();
        if (bitmap == null) {
            activity.onLoadFailed();
        } else {
            // A zero width or height is skipped, so the activity keeps its earlier imageWidth and
            // imageHeight.
            if (width != 0 && height != 0) {
                activity.imageWidth = width;
                activity.imageHeight = height;
            }
            activity.initCropViews(bitmap, activity.cropWidth, activity.cropHeight, activity.outputWidth, activity.outputHeight);
            // A null info leaves any earlier imageInfo in place.
            if (info != null)
                activity.imageInfo = info;
        }
    }
}
