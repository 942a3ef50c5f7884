/*
 * Holds one bitmap and draws it fitted and centred in the view, at the rectangle place computes;
 * setImage redraws.
 */
package com.tencent.ttpic.module.lazysnap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The compose screen's picture: the photo, or the effect's result, fitted and centred.
 */
public class ComposeView extends View {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private Bitmap image;

    public ComposeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap image) {
        this.image = image;
        invalidate();
    }

    public Bitmap getImage() {
        return image;
    }

    /** Where the picture is drawn in this view. */
    RectF place() {
        // The image must be set. Example: 400×200 in an 800×800 view scales by 2 to 800×400,
        // placed from top 200 to 600.
        RectF place = new RectF(0, 0, image.getWidth(), image.getHeight());
        Matrix fit = new Matrix();
        fit.setRectToRect(new RectF(place), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        fit.mapRect(place);
        return place;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A missing or recycled bitmap draws nothing.
        if (image != null && !image.isRecycled()) {
            canvas.drawBitmap(image, null, place(), paint);
        }
    }
}
