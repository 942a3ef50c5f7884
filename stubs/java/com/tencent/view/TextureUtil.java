package com.tencent.view;

/**
 * Stand-in for the GL engine's texture helpers: hands out texture names, with no GL behind them.
 */
public class TextureUtil {

    private static int lastTexture;

    public static synchronized int createTexture() {
        return ++lastTexture;
    }

    public static void deleteTexture(int texture) {
    }
}
