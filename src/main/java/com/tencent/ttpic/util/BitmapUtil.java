package com.tencent.ttpic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.garbelix.opencv.LazyPaintSelect;

import com.tencent.ttpic.util.decode.DecodeOptions;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding, cutting out, blurring and freeing.
 */
public class BitmapUtil {

    /** A picture file, halved until it fits maxWidth x maxHeight; null when it can't be read. */
    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight, DecodeOptions options) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sampleSize(bounds, maxWidth, maxHeight);
        return BitmapFactory.decodeFile(path, decode);
    }

    /** The same from the app's assets. */
    public static Bitmap decodeBitmapWithContext(Context context, String path, int maxWidth, int maxHeight,
            DecodeOptions options) {
        if (path == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(path)) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, bounds);
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = sampleSize(bounds, maxWidth, maxHeight);
            try (InputStream again = context.getAssets().open(path)) {
                return BitmapFactory.decodeStream(again, null, decode);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** A picture file, or an asset for a path that is not absolute; null when it can't be read. */
    public static Bitmap decodeFile(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("/")) {
            return BitmapFactory.decodeFile(path);
        }
        return decodeBitmapWithContext(AppContext.getContext(), path, Integer.MAX_VALUE, Integer.MAX_VALUE, null);
    }

    /** Bitmap.createBitmap, filtered; null when memory runs out. */
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix matrix) {
        try {
            return Bitmap.createBitmap(source, x, y, width, height, matrix, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** The cut-out a mask gives: its colours where its alpha is. */
    public static Bitmap maskToFront(Bitmap mask) {
        return mask.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** The rest: alpha turned round. */
    public static Bitmap maskToBack(Bitmap mask) {
        Bitmap back = mask.copy(Bitmap.Config.ARGB_8888, true);
        LazyPaintSelect.reverseBitmapAlpha(back);
        return back;
    }

    /** Frees the bitmap's pixels; null and recycled bitmaps are let be. */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * A blurred copy: a halved copy, halved again as often as the strength asks, drawn back up.
     * Each halving averages two by two pixels; at strength 1 the blur spans an eighth of the
     * shorter side.
     */
    public static Bitmap blur(Bitmap source, float strength) {
        int width = source.getWidth();
        int height = source.getHeight();
        int halvings = 1 + Math.round(strength * (float) Math.max(0, Math.log(Math.min(width, height) / 16f) / Math.log(2)));
        Bitmap small = source;
        for (int i = 0; i < halvings && small.getWidth() > 1 && small.getHeight() > 1; i++) {
            small = Bitmap.createScaledBitmap(small, (small.getWidth() + 1) / 2, (small.getHeight() + 1) / 2, true);
        }
        return Bitmap.createScaledBitmap(small, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
    }

    private static int sampleSize(BitmapFactory.Options bounds, int maxWidth, int maxHeight) {
        int sample = 1;
        while (bounds.outWidth / sample > maxWidth || bounds.outHeight / sample > maxHeight) {
            sample *= 2;
        }
        return sample;
    }
}
