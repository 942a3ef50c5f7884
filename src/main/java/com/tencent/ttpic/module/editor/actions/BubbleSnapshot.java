/*
 * Record of a bubble's placement and text, taken from a BubbleItem. The constructor fills only the
 * matrices, center, text, text size, angle and scale, leaving the other fields at their defaults.
 */
package com.tencent.ttpic.module.editor.actions;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;

public class BubbleSnapshot {

    public String dialogId;
    public Matrix bgMatrix;
    public Matrix picMatrix;
    public Point picCenter;
    public float[] initialVertices;
    public float initCenterX;
    public float initCenterY;
    public float angle;
    public float scale;
    public int flipMode;
    public String text;
    public Typeface typeface;
    public BubbleTextStyle layout;
    public float textSize;
    public int textColor;

    public BubbleSnapshot(final BubbleItem item) {
        super();
        // These are reference assignments, so later transforms of the item also show up in this
        // snapshot's matrices and center.
        this.picMatrix = item.picMatrix;
        this.bgMatrix = item.bgMatrix;
        this.picCenter = item.picCenter;
        this.text = item.text;
        this.textSize = item.textSize;
        this.angle = item.angle;
        this.scale = item.scale;

    }
}
