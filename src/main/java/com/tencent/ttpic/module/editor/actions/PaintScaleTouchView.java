/*
 * Adapts StrokeView's touch callbacks to a PaintTouchListener and can paint a source picture under
 * the strokes. StrokeView records and draws the strokes; this class only renames the callbacks and
 * adds the picture, which onDraw paints first so the strokes land above it.
 */
package com.tencent.ttpic.module.editor.actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The doodle's canvas over the photo: coloured strokes, kept in the photo's pixels, told to a
 * PaintTouchListener. A source picture, when set, is drawn under them in the photo's place.
 */
public class PaintScaleTouchView extends StrokeView {

    private Bitmap srcBitmap;

    public PaintScaleTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(final PaintTouchListener listener) {
        // A null listener clears the field, so StrokeView sends no callbacks. The second-finger
        // callback reaches the listener as onActionCancel(null), and the stroke's end reaches it
        // as onTouchEnd.
        this.listener = listener == null ? null : new TouchEventListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                listener.onActionDown(event);
                return true;
            }

            @Override
            public void onStart() {
                listener.onActionCancel(null);
            }

            @Override
            public void onMove(MotionEvent event) {
                listener.onActionMove(event);
            }

            @Override
            public boolean onUp(MotionEvent event) {
                return listener.onActionUp(event);
            }

            @Override
            public void onCancel(MotionEvent event) {
                listener.onTouchEnd(event);
            }
        };
    }

    public void setSrcBitmap(Bitmap bitmap) {
        srcBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The transform maps view pixels to photo pixels, so its inverse carries the photo's
        // bounds into this view. For example, photo bounds 2000 px wide under a transform that
        // doubles view sizes map to a place 1000 px wide.
        if (srcBitmap != null) {
            Matrix toView = new Matrix();
            photoView.getTransformMatrix().invert(toView);
            RectF place = photoView.getPhotoBounds();
            toView.mapRect(place);
            canvas.drawBitmap(srcBitmap, null, place, null);
        }
        super.onDraw(canvas);
    }
}
