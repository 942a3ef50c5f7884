package com.tencent.ttpic.util;

/**
 * A width and a height.
 */
public class Dimension {
    public float width;
    public float height;
}
