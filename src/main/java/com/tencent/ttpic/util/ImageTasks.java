/*
 * Runs picture loads and saves on BitmapLoader's worker, then posts each result through a
 * main-looper handler so listeners and callbacks run on the UI thread. A load reads only the
 * bounds first, picks a power-of-two sample size, then decodes a second stream. A save calls
 * onSaveStart on the caller's thread before the worker writes the file.
 */
package com.tencent.ttpic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ttpic.common.ImageInfo;
import com.tencent.view.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads and saves pictures on BitmapLoader's worker and tells the result on the UI thread.
 */
public class ImageTasks {

    /** Result codes of a save, as PathUtil's result toast reads them. */
    public static final int SAVED = 1;
    public static final int OUT_OF_MEMORY = 2;
    public static final int WRITE_FAILED = 3;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Decodes the picture, halved until no side is over maxSide. */
    public static void load(final Context context, final Uri uri, final int maxSide, final ImageLoadListener listener) {
        BitmapLoader.getInstance().post(() -> {
            Bitmap bitmap = null;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            } catch (IOException | SecurityException | NullPointerException e) {
                // A failed bounds read leaves the width 0, which skips the decode and reports a
                // null bitmap with width 0.
                bounds.outWidth = 0;
            }
            if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // The sample size doubles until the longest side fits, e.g. 4000x3000 with maxSide
                // 1280: 4000/2 = 2000 is still over, 4000/4 = 1000 fits, so 4.
                while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > maxSide) {
                    options.inSampleSize *= 2;
                }
                // The first stream was used up by the bounds pass, so the content is opened again.
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                } catch (IOException | OutOfMemoryError e) {
                    bitmap = null;
                }
            }
            final Bitmap loaded = bitmap;
            // The size reported is the undecoded one from the bounds pass, not the bitmap's.
            MAIN.post(() -> listener.onLoaded(loaded, new ImageInfo(uri.getPath()), bounds.outWidth, bounds.outHeight));
        });
    }

    /** Writes the picture as a PNG file if its name ends so, else as a JPEG. */
    public static void save(final Bitmap bitmap, final File file, final ImageSaveCallback callback) {
        callback.onSaveStart();
        BitmapLoader.getInstance().post(() -> {
            int code;
            try (OutputStream out = new FileOutputStream(file)) {
                Bitmap.CompressFormat format = file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG
                        : Bitmap.CompressFormat.JPEG;
                // Quality 95 applies to JPEG and PNG ignores it; a false return from compress
                // counts as a write failure.
                code = bitmap.compress(format, 95, out) ? SAVED : WRITE_FAILED;
            } catch (IOException e) {
                code = WRITE_FAILED;
            } catch (OutOfMemoryError e) {
                code = OUT_OF_MEMORY;
            }
            // Only a saved file gets a Uri, and the same one is passed as both uri and resultUri.
            final Uri uri = code == SAVED ? Uri.fromFile(file) : null;
            final int result = code;
            MAIN.post(() -> callback.onSaveComplete(file.getPath(), uri, uri, result));
        });
    }
}
