/*
 * Per-bubble style built from a MaterialConfig.BubbleConfig. The constructor divides every length
 * by the config's density, turning pixel values into density-independent ones, and keeps the other
 * values as given. Stroke width and background color come from the config only when it has a
 * stroke, and text style only when it has one. Private values are read through getters, and
 * package fields are read directly.
 */
package com.tencent.ttpic.module.editor.actions;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;

import com.tencent.ttpic.util.MaterialConfig;

class TextBubbleSpec {

    String bubbleId;
    private boolean bold;
    private float offsetX;
    private float offsetY;
    private float scaleFactor;
    private float density = 1;
    private int paddingLeft = 30;
    private int paddingTop = 30;
    private int paddingRight = 30;
    private int paddingBottom = 50;
    private String text = "";
    private int textSize = 30;
    private int textColor = Color.BLACK;
    int gravity;
    String hintText = "Tap to edit";
    /**
     * With no stroke in the config, strokeWidth stays 0 and backgroundColor stays white; the other
     * defaults here are all overwritten.
     */
    float strokeWidth = 0;
    int backgroundColor = Color.WHITE;
    BubbleTextStyle textStyle = new BubbleTextStyle();
    Path outlinePath;

    public TextBubbleSpec(final String bubbleId, final String text,
            final MaterialConfig.BubbleConfig info) {
        this.bubbleId = bubbleId;
        this.density = info.density;
        // Integer fields are truncated after division: paddingLeft 75 at density 2 gives 37.
        this.paddingLeft = (int) (info.paddingLeft / density);
        this.paddingTop = (int) (info.paddingTop / density);
        this.paddingRight = (int) (info.paddingRight / density);
        this.paddingBottom = (int) (info.paddingBottom / density);
        this.hintText = info.hintText;
        this.text = text;
        this.textSize = (int) (info.textSize / density);
        this.textColor = info.textColor;
        this.strokeWidth = info.hasStroke ? info.strokeWidth / density : strokeWidth;
        this.backgroundColor = info.hasStroke ? info.backgroundColor : backgroundColor;
        this.textStyle = info.hasTextStyle ? info.textStyle : new BubbleTextStyle();
        this.bold = info.bold;
        this.offsetX = info.offsetX / density;
        this.offsetY = info.offsetY / density;
        this.scaleFactor = info.scaleFactor;
        this.gravity = info.gravity;
        if (info.outlinePath != null) {
            Matrix matrix = new Matrix();
            // The outline is scaled by 1/density into a new Path, leaving the config's own path
            // unchanged; with no outline in the config the field stays null.
            matrix.setScale(1 / density, 1 / density);
            outlinePath = new Path();
            info.outlinePath.transform(matrix, outlinePath);
        }
    }

    public boolean isBold() {
        return bold;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getDensity() {
        return density;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public String getText() {
        return text;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }
}
