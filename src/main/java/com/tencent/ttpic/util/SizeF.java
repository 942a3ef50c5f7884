package com.tencent.ttpic.util;

/**
 * A width and a height, open to writing.
 */
public class SizeF {
    public float width;
    public float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
