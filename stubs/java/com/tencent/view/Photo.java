package com.tencent.view;

import android.graphics.Bitmap;

/**
 * Stand-in for the GL engine's photo texture: the bitmap's pixels are loaded into a texture that
 * TextureUtil keeps, under the id that getTexture returns.
 */
public class Photo {

    private final int width;

    private final int height;

    private int texture;

    private Photo(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        texture = TextureUtil.createTexture();
        TextureUtil.upload(texture, bitmap);
    }

    public static Photo create(Bitmap bitmap) {
        return new Photo(bitmap);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTexture() {
        return texture;
    }

    public void release() {
        TextureUtil.deleteTexture(texture);
        texture = 0;
    }
}
