/*
 * animateViewport stores a start box and an end box, both as shares of the view's width and
 * height, with the start time and a duration. onDraw interpolates between the boxes by the elapsed
 * time, scales the result to pixels, and draws the base layer and then the preview layer into it.
 * It posts another frame until the move is done. Size, visibility and focus changes are passed to
 * the listener, and queueTask posts work to the view's thread.
 */
package com.tencent.ttpic.module.editor.regionselect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.view.PreviewImage;

/**
 * Shows an image, and the preview of a selection over it, in a box given as shares of the view's
 * size, moving the box to a new one over the time asked. Tasks run on the view's thread.
 */
public class FbSelectFieldView2 extends View {

    /**
     * Start and end boxes, copied in with set so callers may reuse their rectangles.
     */
    private final RectF from = new RectF();

    private final RectF to = new RectF();

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Taken from uptimeMillis, the same clock onDraw reads.
     */
    private long animationStart;

    /**
     * Zero or less draws the end box at once.
     */
    private int animationTime;

    private ViewStateListener listener;

    private PreviewImage baseLayer;

    private PreviewImage previewLayer;

    public FbSelectFieldView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectFieldViewListener(ViewStateListener listener) {
        this.listener = listener;
    }

    /** Moves the image's box from one rectangle to the other, shares of the view's size, in ms. */
    public void animateViewport(RectF fromRect, RectF toRect, int ms) {
        from.set(fromRect);
        to.set(toRect);
        animationStart = SystemClock.uptimeMillis();
        animationTime = ms;
        invalidate();
    }

    public void setBaseLayer(PreviewImage image, boolean refresh) {
        baseLayer = image;
        if (refresh) {
            invalidate();
        }
    }

    /** Drawn over the base layer. */
    public void setPreviewLayer(PreviewImage image, boolean refresh) {
        previewLayer = image;
        if (refresh) {
            invalidate();
        }
    }

    public void queueTask(Runnable task) {
        post(task);
    }

    public boolean isTouchEnabled() {
        return isEnabled();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reported only when both sides are positive; a listener set after the view was sized
        // misses this call.
        if (w > 0 && h > 0 && listener != null) {
            listener.onViewReady();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only this view's own visibility is reported, not changes that come from its ancestors.
        if (changedView == this && listener != null) {
            listener.onVisibilityChanged(visibility == VISIBLE);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (listener != null) {
            listener.onFocusChanged(gainFocus);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a box moving from left 0 to left 0.5 over 200 ms, drawn 100 ms in, gives
        // progress 0.5 and left 0.25; in an 800 px wide view that is 200 px. The min holds
        // progress at 1 after the time is up.
        float progress = animationTime <= 0 ? 1
                : Math.min(1, (float) (SystemClock.uptimeMillis() - animationStart) / animationTime);
        RectF box = new RectF(from.left + (to.left - from.left) * progress, from.top + (to.top - from.top) * progress,
                from.right + (to.right - from.right) * progress, from.bottom + (to.bottom - from.bottom) * progress);
        box.set(box.left * getWidth(), box.top * getHeight(), box.right * getWidth(), box.bottom * getHeight());
        // Base first, so the preview is drawn over it in the same box; a null layer, or one
        // without a bitmap, is skipped.
        for (PreviewImage layer : new PreviewImage[] {baseLayer, previewLayer}) {
            if (layer != null && layer.getBitmap() != null) {
                canvas.drawBitmap(layer.getBitmap(), null, box, paint);
            }
        }
        // Frames stop once progress reaches 1.
        if (progress < 1) {
            postInvalidateOnAnimation();
        }
    }
}
