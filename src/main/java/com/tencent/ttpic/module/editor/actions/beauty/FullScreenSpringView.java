/*
 * top and bottom are rows in photoBounds' own space, not view pixels. place() fits photoBounds
 * centred into the view, and every touch and draw converts between the two with place.height() /
 * photoBounds.height(). A down picks the nearer line, each move and the final up reposition it and
 * report the range, and moveLine keeps top at or above bottom.
 */
package com.tencent.ttpic.module.editor.actions.beauty;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two lines over the photo, across it, that mark the spring's range; a finger drags the nearer
 * one. The range is kept in the image's rows; the photo is fitted into this view.
 */
public class FullScreenSpringView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF photoBounds = new RectF();

    private SpringRangeListener listener;

    private float top;

    private float bottom;

    private boolean controlVisible = true;

    private boolean draggingTop;

    public FullScreenSpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setControlListener(SpringRangeListener listener) {
        this.listener = listener;
    }

    /** The lines, in the image's rows. */
    public void setRange(float top, float bottom) {
        this.top = top;
        this.bottom = bottom;
        invalidate();
    }

    /** The photo's size. */
    public void setPhotoBounds(RectF bounds) {
        photoBounds.set(bounds);
        invalidate();
    }

    public void setControlVisible(boolean visible) {
        controlVisible = visible;
        invalidate();
    }

    /** The photo's place in this view. */
    private RectF place() {
        RectF place = new RectF();
        Matrix fit = new Matrix();
        // CENTER keeps the aspect ratio. A 1000 x 2000 photo in a 540 x 960 view scales by 0.48 to
        // 480 x 960 and sits 30 px from the left.
        fit.setRectToRect(photoBounds, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        fit.mapRect(place, photoBounds);
        return place;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener or a photo size the gesture is not consumed.
        if (listener == null || photoBounds.isEmpty()) {
            return false;
        }
        RectF place = place();
        float scale = place.height() / photoBounds.height();
        // With scale 0.48 and place.top 0, a touch at y = 480 gives row 1000. Touches above or
        // below the photo are clamped to its first or last row.
        float row = Math.max(0, Math.min(photoBounds.height(), (event.getY() - place.top) / scale));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The comparison is strict, so a touch midway between the lines drags the bottom
                // one.
                draggingTop = Math.abs(row - top) < Math.abs(row - bottom);
                // Shows the lines again if they were hidden.
                setControlVisible(true);
                break;
            case MotionEvent.ACTION_MOVE:
                moveLine(row);
                listener.onRangeMove(top, bottom);
                break;
            case MotionEvent.ACTION_UP:
                // Moves the line to the lift point before reporting, so onRangeUp gets the final
                // range.
                moveLine(row);
                listener.onRangeUp(top, bottom);
                break;
            default:
                break;
        }
        return true;
    }

    private void moveLine(float row) {
        if (draggingTop) {
            // A line dragged past the other stops at it, and the two never cross.
            top = Math.min(row, bottom);
        } else {
            bottom = Math.max(row, top);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!controlVisible || photoBounds.isEmpty()) {
            return;
        }
        RectF place = place();
        float scale = place.height() / photoBounds.height();
        // Rows are converted back to view pixels with the same scale used for touches.
        canvas.drawLine(place.left, place.top + top * scale, place.right, place.top + top * scale, paint);
        canvas.drawLine(place.left, place.top + bottom * scale, place.right, place.top + bottom * scale, paint);
    }
}
