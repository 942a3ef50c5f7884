package com.micro.filter;

import android.graphics.Bitmap;

/**
 * Stand-in for a GL filter engine texture parameter: the bitmap, its texture unit, and whether
 * the filter recycles it when cleared.
 */
public class TextureBitmapParam {

    public final String name;

    public final Bitmap bitmap;

    public final int textureUnit;

    public final boolean recycle;

    public TextureBitmapParam(String name, Bitmap bitmap, int textureUnit, boolean recycle) {
        this.name = name;
        this.bitmap = bitmap;
        this.textureUnit = textureUnit;
        this.recycle = recycle;
    }
}
