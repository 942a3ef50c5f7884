/*
 * The image and then the mask are each fitted and centred by their own sizes, and share one paint
 * whose alpha is set per layer. The setters post an invalidate, so they may be called from any
 * thread.
 */
package com.tencent.ttpic.module.lazysnap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.view.PreviewImage;

/**
 * A small view of the cut-out as it is now; a mask, when set, is laid over it half seen.
 */
public class LazyPreviewView extends View {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private PreviewImage image;

    private PreviewImage mask;

    public LazyPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Null clears it. */
    public void setImage(PreviewImage image, boolean refresh) {
        this.image = image;
        if (refresh) {
            // postInvalidate rather than invalidate, so the setters work off the UI thread.
            postInvalidate();
        }
    }

    public void setMask(PreviewImage mask, boolean refresh) {
        this.mask = mask;
        if (refresh) {
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (PreviewImage layer : new PreviewImage[] {image, mask}) {
            if (layer != null && layer.getBitmap() != null) {
                Matrix fit = new Matrix();
                fit.setRectToRect(new RectF(0, 0, layer.getWidth(), layer.getHeight()),
                        new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
                // The mask is drawn at about half opacity over the image, which is drawn fully
                // opaque. Alpha is set on every pass because the paint is shared by both layers.
                paint.setAlpha(layer == mask ? 128 : 255);
                canvas.drawBitmap(layer.getBitmap(), fit, paint);
            }
        }
    }
}
