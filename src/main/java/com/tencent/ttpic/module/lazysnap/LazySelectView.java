/*
 * Touches are mapped from view to image pixels through the inverse of the fitting matrix. Each
 * move sends the segment from the last point to the new one to drawFront or drawBack, and the lift
 * sends it to selectFront or selectBack. The view-space path is drawn as feedback meanwhile.
 * updateMask fetches the editor's mask into a volatile field, and onDraw tints it over the photo.
 * The editor and callback must both be set before touches are handled.
 */
package com.tencent.ttpic.module.lazysnap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.ttpic.module.editor.regionselect.RegionOption;

/**
 * The photo with the selection tinted over it. A finger paints the front or the back, as the
 * callback says: each move draws a segment, the lift applies the stroke. updateMask may be called
 * from any thread.
 */
public class LazySelectView extends View {

    /** Says which part the strokes mark. */
    public interface Callback {
        boolean isFrontMode();
    }

    private final Paint plain = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final Paint tint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path stroke = new Path();

    /**
     * 12 dp in pixels; at density 2 that is 24 px, so the brush is 48 px wide.
     */
    private final float radius;

    private CutoutEditor editor;

    private Callback callback;

    private Bitmap photo;

    /**
     * Written by updateMask on any thread and read by onDraw, hence volatile.
     */
    private volatile Bitmap mask;

    private boolean drawing;

    /**
     * The previous event's point in image pixels, where the next segment starts.
     */
    private float lastX;

    private float lastY;

    public LazySelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 12 * getResources().getDisplayMetrics().density;
        // SRC_IN replaces the mask's colours with the fixed colour, weighted by the mask's alpha,
        // so only selected pixels show the tint.
        tint.setColorFilter(new PorterDuffColorFilter(0x9933B5E5, PorterDuff.Mode.SRC_IN));
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeWidth(2 * radius);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeJoin(Paint.Join.ROUND);
    }

    /** The photo under the selection. */
    public void setImage(Bitmap photo) {
        this.photo = photo;
        invalidate();
    }

    public void setEditor(CutoutEditor editor) {
        this.editor = editor;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Drops the stroke and the shown selection.
     */
    public void reset() {
        stroke.reset();
        drawing = false;
        mask = null;
        invalidate();
    }

    public void refreshLayout() {
        requestLayout();
        updateMask(false);
    }

    /** Whether a stroke is shown as it is drawn; false drops it. */
    public void setDrawing(boolean drawing) {
        this.drawing = drawing;
        if (!drawing) {
            stroke.reset();
        }
        postInvalidate();
    }

    /** Shows the editor's selection as it is now. */
    public void updateMask(boolean animate) {
        if (editor != null) {
            // The editor returns a copy, so this view keeps a bitmap of its own.
            mask = editor.getMaskBitmap();
        }
        postInvalidate();
    }

    /** Maps the image into this view, fitted and centred. */
    private Matrix toView() {
        Matrix matrix = new Matrix();
        // Callers check that the editor is set before calling this.
        matrix.setRectToRect(new RectF(0, 0, editor.getWidth(), editor.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editor == null || callback == null) {
            return false;
        }
        // Example: a 1000×500 image in a 500×500 view is scaled by 0.5 with a 125 px top offset,
        // so a touch at (250, 250) maps to (500, 250), and the 24 px radius maps to 48.
        Matrix toImage = new Matrix();
        toView().invert(toImage);
        float[] point = {event.getX(), event.getY()};
        toImage.mapPoints(point);
        // Built for every event from the stored last point to this one, though ACTION_DOWN does
        // not use it.
        RegionOption option = new RegionOption(Math.round(lastX), Math.round(lastY), Math.round(point[0]),
                Math.round(point[1]), Math.round(toImage.mapRadius(radius)));
        boolean front = callback.isFrontMode();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stroke.reset();
                stroke.moveTo(event.getX(), event.getY());
                // Green for front, red for back, set once per stroke.
                brush.setColor(front ? Color.GREEN : Color.RED);
                drawing = true;
                break;
            case MotionEvent.ACTION_MOVE:
                stroke.lineTo(event.getX(), event.getY());
                if (front) {
                    editor.drawFront(option);
                } else {
                    editor.drawBack(option);
                }
                break;
            case MotionEvent.ACTION_UP:
                stroke.lineTo(event.getX(), event.getY());
                if (front) {
                    editor.selectFront(option);
                } else {
                    editor.selectBack(option);
                }
                break;
            default:
                break;
        }
        // Stored after the switch, so the next segment starts at this point.
        lastX = point[0];
        lastY = point[1];
        invalidate();
        // Taking the gesture keeps the move and up events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (editor == null) {
            return;
        }
        // Drawn in this order: the photo, the tinted selection, then the live stroke, which is
        // already in view coordinates.
        Matrix toView = toView();
        if (photo != null) {
            canvas.drawBitmap(photo, toView, plain);
        }
        // The volatile field is read once, so the check and the draw use the same bitmap.
        Bitmap selection = mask;
        if (selection != null) {
            canvas.drawBitmap(selection, toView, tint);
        }
        if (drawing) {
            canvas.drawPath(stroke, brush);
        }
    }
}
