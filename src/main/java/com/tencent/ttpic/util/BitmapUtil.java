package com.tencent.ttpic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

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

    /** The turn in degrees that the file's EXIF orientation asks for; 0 when it has none. */
    public static int getExifRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** A copy turned by the degrees; the source is freed. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            recycle(bitmap);
        }
        return rotated;
    }

    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /** Repeats the source's part over dst, each tile its size times the scale, cut at dst's edges. */
    public static void drawTiled(Bitmap src, Rect srcRect, Rect dst, Canvas canvas, float scale, Paint paint) {
        float width = srcRect.width() * scale;
        float height = srcRect.height() * scale;
        if (width <= 0 || height <= 0) {
            return;
        }
        canvas.save();
        canvas.clipRect(dst);
        RectF tile = new RectF();
        for (float y = dst.top; y < dst.bottom; y += height) {
            for (float x = dst.left; x < dst.right; x += width) {
                tile.set(x, y, x + width, y + height);
                canvas.drawBitmap(src, srcRect, tile, paint);
            }
        }
        canvas.restore();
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
