package com.tencent.ttpic.module.collage.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tencent.ttpic.module.collage.CollageData;

/**
 * A piece of a collage style, in the template's units: where layout puts it, the box that taps
 * are tested on, and its orders (order for preparing and saving, zIndex for drawing).
 */
public abstract class CollageNode {

    public float offsetX, offsetY, sizeWidth, sizeHeight;
    public float left, top, boxWidth, boxHeight;
    public long order, zIndex;

    public CollageNode hitTest(float x, float y) {
        return null;
    }

    /** Applies the node's attributes to the data's photos; a node lays itself out. */
    public void applyAttributes(CollageData data) {
        layout(data);
    }

    public void prepare(CollageData data) {
    }

    public void layout(CollageData data) {
    }

    /** Draws at the scale, with no selection shown. */
    public void draw(Canvas canvas, CollageData data, float scale, Paint paint, Bitmap background) {
    }

    /** Draws at full size moved by (x, y), with the selection shown. */
    public void drawAt(Canvas canvas, CollageData data, int x, int y, Paint paint, Bitmap icon) {
    }

    public void release() {
    }

    public void recycle() {
    }
}
