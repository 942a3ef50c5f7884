package com.tencent.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.micro.filter.BaseFilter;
import com.micro.filter.QImage;

/**
 * The image effects by id.
 */
public class ImageEffects {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The filter of an effect id (its shader is named after the id). */
    public static BaseFilter createFilter(int id) {
        return new BaseFilter("effect_" + id);
    }

    /** The effect id written in the text, or the default when it is not a number. */
    public static int parseId(String text, int defaultId) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultId;
        }
    }

    /** Runs the effect on the bitmap in place, at the strength alpha where the effect has one. */
    public static void process(Bitmap bitmap, int id, int param, float alpha) {
        BaseFilter filter = createFilter(id);
        if (filter.isAdjustFilter()) {
            filter.setAdjustParam(alpha);
        }
        QImage image = QImage.BindBitmap(bitmap);
        filter.ApplyFilter(image);
        image.UnBindBitmap(bitmap);
    }

    /** The same on BitmapLoader's worker; done then runs on the UI thread. */
    public static void processAsync(final Bitmap bitmap, final int id, final int param, final float alpha,
            final Runnable done) {
        BitmapLoader.getInstance().post(() -> {
            process(bitmap, id, param, alpha);
            MAIN.post(done);
        });
    }
}
