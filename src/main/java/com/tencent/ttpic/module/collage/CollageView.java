/*
 * Draws a collage template scaled to fit the view and centred, and maps view points back into the
 * template's units. onDraw recomputes scale, left and top on each pass, so the toLayout methods
 * use the values from the latest draw.
 */
package com.tencent.ttpic.module.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a collage fitted into the view and centred, with its selected photo framed.
 */
public class CollageView extends View {

    CollageData data;

    private float scale = 1;

    private float left;

    private float top;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CollageManager manager = CollageManager.getInstance();
        int width = manager.getLayoutWidth(data);
        int height = manager.getLayoutHeight(data);
        if (width <= 0 || height <= 0) {
            return;
        }
        // The smaller ratio keeps the whole template visible; a 1000x500 view and a 500x500 layout
        // give scale 1 and left 250.
        scale = Math.min(getWidth() / (float) width, getHeight() / (float) height);
        left = (getWidth() - width * scale) / 2;
        top = (getHeight() - height * scale) / 2;
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        manager.drawItems(canvas, data, 0, 0, null);
        canvas.restore();
    }

    /** A point of the view in the template's units. */
    float toLayoutX(float x) {
        // Undoes onDraw's translate, then its scale.
        return (x - left) / scale;
    }

    float toLayoutY(float y) {
        return (y - top) / scale;
    }
}
