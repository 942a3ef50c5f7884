/*
 * Plain holder for one photo in a collage: its decoded bitmap, source path, times and edit state.
 */
package com.tencent.ttpic.module.collage;

import android.graphics.Bitmap;

public class CollageItem {
    public String label;
    public int index;
    public long timestamp;
    public Bitmap bitmap;
    public String path;
    public double[] matrix;
    public int offsetX;
    public int offsetY;
    public float rotation;
    public long modifiedTime;
}
