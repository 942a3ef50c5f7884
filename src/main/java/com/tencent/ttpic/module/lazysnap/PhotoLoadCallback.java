package com.tencent.ttpic.module.lazysnap;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.tencent.ttpic.common.ImageInfo;
import com.tencent.ttpic.util.AppContext;
import com.tencent.ttpic.util.BitmapUtil;
import com.tencent.ttpic.util.ImageLoadListener;
import com.tencent.ttpic.util.SizeConfig;

import java.io.File;

/**
 * Puts a loaded image into the owner's editor. When deleteSource is set, it then removes the
 * source file and its media store row.
 */
class PhotoLoadCallback implements ImageLoadListener {
    final LazySnapController owner;
    final boolean deleteSource;
    final String path;

    PhotoLoadCallback(LazySnapController owner, boolean deleteSource, String path) {
        this.owner = owner;
        this.deleteSource = deleteSource;
        this.path = path;
    }

    @Override
    public void onLoaded(Bitmap bitmap, ImageInfo meta, int width, int height) {
        if (bitmap != null) {
            Bitmap result = bitmap;
            Bitmap converted;
            // Non-ARGB_8888 input is copied first. The original is recycled unless copy returned
            // the same object, and a null copy returns before imageLoaded is set.
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                converted = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                if (bitmap != converted) {
                    BitmapUtil.recycle(bitmap);
                }

                if (converted == null) {
                    return;
                }

                result = converted;
            }

            this.owner.imageLoaded = true;
            // Images smaller than the limit in both dimensions are scaled up until one side meets it
            if (result.getWidth() < SizeConfig.MAX_WIDTH && result.getHeight() < SizeConfig.MAX_HEIGHT) {
                Matrix matrix = new Matrix();
                // Both axes use the smaller of the two limit ratios, so the aspect ratio is kept and
                // neither side passes its limit. An image half the limit width and a quarter the
                // limit height is doubled in both dimensions.
                float scale = Math.min((float) SizeConfig.MAX_WIDTH / result.getWidth(), (float) SizeConfig.MAX_HEIGHT / result.getHeight());
                matrix.setScale(scale, scale);
                converted = BitmapUtil.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix);
                if (result != converted) {
                    BitmapUtil.recycle(result);
                }

                if (converted == null) {
                    return;
                }

                result = converted;
            }

            this.owner.editor.setImage(result);
            this.owner.onImageReady();
            // The source is deleted only after the editor holds the converted bitmap.
            if (this.deleteSource) {
                (new File(this.path)).delete();
                AppContext.getContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data = ?", new String[]{this.path});
            }
        }

    }
}
