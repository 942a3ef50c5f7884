package com.tencent.view;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the GL engine's texture helpers: hands out texture names and keeps the pixels
 * loaded into each as a bitmap.
 */
public class TextureUtil {

    private static int lastTexture;

    private static final Map<Integer, Bitmap> textures = new HashMap<>();

    public static synchronized int createTexture() {
        return ++lastTexture;
    }

    /** Loads a copy of the bitmap into the texture. */
    public static synchronized void upload(int texture, Bitmap bitmap) {
        textures.put(texture, bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    /** The texture's pixels, or null when none are loaded. */
    public static synchronized Bitmap getBitmap(int texture) {
        return textures.get(texture);
    }

    public static synchronized void deleteTexture(int texture) {
        textures.remove(texture);
    }
}
