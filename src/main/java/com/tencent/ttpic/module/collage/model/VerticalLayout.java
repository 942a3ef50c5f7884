package com.tencent.ttpic.module.collage.model;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Lays a text out to a width, wrapping its lines, and draws it.
 */
public class VerticalLayout {

    private final CharSequence text;

    private final int width;

    private final Layout.Alignment alignment;

    private final float spacingAdd;

    private final float spacingMult;

    private StaticLayout layout;

    /**
     * The text is cut to maxLength characters; the alignment places its lines, so gravity and
     * minLines are not needed by a wrapped layout.
     */
    public VerticalLayout(CharSequence text, TextPaint paint, int gravity, int width, Layout.Alignment alignment,
            float spacingAdd, float spacingMult, int minLines, int maxLength) {
        this.text = text.length() > maxLength ? text.subSequence(0, maxLength) : text;
        this.width = Math.max(1, width);
        this.alignment = alignment;
        this.spacingAdd = spacingAdd;
        this.spacingMult = spacingMult;
        setTextPaint(paint);
    }

    public void setTextPaint(TextPaint paint) {
        layout = new StaticLayout(text, paint, width, alignment, spacingMult, spacingAdd, false);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return layout.getHeight();
    }

    public void draw(Canvas canvas) {
        layout.draw(canvas);
    }
}
