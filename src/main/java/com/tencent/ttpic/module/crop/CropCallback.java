/*
 * Finishes the crop screen once the cropped image has been saved. It hides the loading dialog,
 * shows the toast for the error code and frees the displayed bitmap. It then passes four values
 * back to the caller through setResult and closes the activity: the output path, the crop
 * rectangle as fractions of the bitmap, the original photo path and the rectangle given at
 * construction.
 */
package com.tencent.ttpic.module.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.tencent.ttpic.common.view.ExToast;
import com.tencent.ttpic.util.BitmapUtil;
import com.tencent.ttpic.util.ImageSaveCallback;
import com.tencent.ttpic.util.PathUtil;

class CropCallback implements ImageSaveCallback {
    final PhotoCropActivity activity;
    final Rect cropRect;

    CropCallback(PhotoCropActivity activity, Rect cropRect) {
        this.activity = activity;
        this.cropRect = cropRect;
    }

    @Override
    public void onSaveComplete(final String output, Uri uri, Uri thumbnail, final int errCode) {
        activity.hideLoadingDialog();
        ExToast toast = PathUtil.makeResultToast(activity.getApplicationContext(), errCode);
        if (null != toast) {
            toast.show();
        }
        // The fraction rectangle must be read before the bitmap is cleared below, because
        // getCropRateRect divides by the current bitmap's size and returns an all-zero rectangle
        // once there is no bitmap.
        RectF cropRateRect = activity.regionView.getCropRateRect();
        Bitmap bitmap = activity.imageView.getImageBitmap();
        activity.imageView.setImageBitmap(null);
        BitmapUtil.recycle(bitmap);
        Intent intent = new Intent();
        intent.putExtra("output", output);
        intent.putExtra("crop_rect", cropRateRect);
        intent.putExtra("org_photo_path", activity.orgPhotoPath);
        intent.putExtra("org_photo_rect", cropRect);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.isSaving = false;
        activity.finish();
    }

    @Override
    public void onSaveStart() {
    }
}
