package com.tencent.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes images from files and assets, and runs image work in order on one background worker.
 */
public class BitmapLoader {

    /** The context assets are read from; the Application sets it. */
    public static Context appContext;

    private static final BitmapLoader INSTANCE = new BitmapLoader();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static BitmapLoader getInstance() {
        return INSTANCE;
    }

    /** Tasks run one after another in the order they are posted. */
    public void post(Runnable task) {
        worker.execute(task);
    }

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static InputStream openAsset(String assetPath) throws IOException {
        return appContext.getAssets().open(assetPath);
    }

    /** Returns null when the asset is missing or can't be decoded. */
    public static Bitmap loadBitmap(String assetPath, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        try (InputStream in = openAsset(assetPath)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap decodeBitmap(String assetPath) {
        return loadBitmap(assetPath, Bitmap.Config.ARGB_8888);
    }
}
