package com.tencent.ttpic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.ttpic.util.decode.DecodeOptions;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding.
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

    private static int sampleSize(BitmapFactory.Options bounds, int maxWidth, int maxHeight) {
        int sample = 1;
        while (bounds.outWidth / sample > maxWidth || bounds.outHeight / sample > maxHeight) {
            sample *= 2;
        }
        return sample;
    }
}
