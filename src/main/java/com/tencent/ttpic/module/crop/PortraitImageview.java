package com.tencent.ttpic.module.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The photo under the crop frame: one finger pans it, two zoom it, a double tap zooms in or back
 * out, a fling throws it. Let go, it settles so that it covers the frame, zoomed back to the
 * scale that just covers it if it was smaller. Bitmap pixel (bx, by) is drawn at
 * (getTransX() + getPosX() + bx * s, getTransY() + getPosY() + by * s), s = getImageViewScale().
 */
public class PortraitImageview extends View {

    private static final float ANIMATION_TIME = 200;

    /** The view's centre, the pivot of the reset zoom. */
    float centerX;

    float centerY;

    /** How far the photo is moved from its place in the middle of the view. */
    float offsetX;

    float offsetY;

    /** The scale at which the photo just covers the frame. */
    float defaultScale = 1;

    private float scale = 1;

    private Bitmap bitmap;

    private final int frameWidth;

    private final int frameHeight;

    private final Matrix matrix = new Matrix();

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final GestureDetector gestures;

    private final ScaleGestureDetector pinch;

    public PortraitImageview(Context context, int frameWidth, int frameHeight) {
        super(context);
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        gestures = new GestureDetector(context, new PanListener());
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    private class PanListener extends SimpleGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!pinch.isInProgress()) {
                panBy(-distanceX, -distanceY);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float target = scale > defaultScale * 1.5f ? defaultScale : defaultScale * 2;
            post(new ZoomAnimation(PortraitImageview.this, ANIMATION_TIME, System.currentTimeMillis(), scale,
                    (target - scale) / ANIMATION_TIME, e.getX(), e.getY()));
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // An ease-out over the animation travels half of what the fling's speed would.
            post(new MoveAnimation(PortraitImageview.this, ANIMATION_TIME, System.currentTimeMillis(),
                    velocityX * ANIMATION_TIME / 2000, velocityY * ANIMATION_TIME / 2000));
            return true;
        }
    }

    /** Quadratic ease-out: b at time 0, b + c at time d. */
    float easeOut(float t, float b, float c, float d) {
        t /= d;
        return -c * t * (t - 2) + b;
    }

    void panBy(float dx, float dy) {
        offsetX += dx;
        offsetY += dy;
        post(new InvalidateRunnable(this));
    }

    /** Scales the photo about a point of the view, which keeps the pixel under it. */
    void zoomTo(float newScale, float cx, float cy) {
        if (bitmap == null) {
            return;
        }
        newScale = Math.max(defaultScale / 2, Math.min(defaultScale * 8, newScale));
        float bx = (cx - getTransX() - getPosX()) / scale;
        float by = (cy - getTransY() - getPosY()) / scale;
        scale = newScale;
        offsetX = cx - getPosX() - bx * scale;
        offsetY = cy - getPosY() - by * scale;
        post(new InvalidateRunnable(this));
    }

    /** Moves the photo, along the axes asked, as little as keeps the frame covered. */
    void center(boolean horizontal, boolean vertical, boolean animate) {
        if (bitmap == null) {
            return;
        }
        float left = getTransX() + getPosX();
        float top = getTransY() + getPosY();
        float frameLeft = (getWidth() - frameWidth) / 2f;
        float frameTop = (getHeight() - frameHeight) / 2f;
        float dx = horizontal ? cover(left, bitmap.getWidth() * scale, frameLeft, frameWidth) : 0;
        float dy = vertical ? cover(top, bitmap.getHeight() * scale, frameTop, frameHeight) : 0;
        if (dx == 0 && dy == 0) {
            return;
        }
        if (animate) {
            post(new MoveAnimation(this, ANIMATION_TIME, System.currentTimeMillis(), dx, dy));
        } else {
            panBy(dx, dy);
        }
    }

    /** The move that puts a span starting at start over the frame's span, or centres it on the frame when it is shorter. */
    private static float cover(float start, float length, float frameStart, float frameLength) {
        if (length < frameLength) {
            return frameStart + (frameLength - length) / 2 - start;
        }
        if (start > frameStart) {
            return frameStart - start;
        }
        return Math.max(0, frameStart + frameLength - (start + length));
    }

    /** Where the photo's left edge is when it is not moved: centred in the view. */
    float getPosX() {
        return bitmap == null ? 0 : (getWidth() - bitmap.getWidth() * scale) / 2;
    }

    float getPosY() {
        return bitmap == null ? 0 : (getHeight() - bitmap.getHeight() * scale) / 2;
    }

    float getTransX() {
        return offsetX;
    }

    float getTransY() {
        return offsetY;
    }

    float getImageViewScale() {
        return scale;
    }

    Bitmap getImageBitmap() {
        return bitmap;
    }

    /** The photo, centred at the scale that just covers the frame; the view must be laid out. */
    void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            defaultScale = Math.max((float) frameWidth / bitmap.getWidth(), (float) frameHeight / bitmap.getHeight());
            scale = defaultScale;
            offsetX = 0;
            offsetY = 0;
            centerX = getWidth() / 2f;
            centerY = getHeight() / 2f;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pinch.onTouchEvent(event);
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            settle();
        }
        return true;
    }

    /** Back to the scale that covers the frame if the photo is smaller, else over the frame. */
    private void settle() {
        if (scale < defaultScale) {
            post(new ResetAnimation(this, ANIMATION_TIME, System.currentTimeMillis(), scale,
                    (defaultScale - scale) / ANIMATION_TIME, offsetX, offsetX / ANIMATION_TIME, offsetY,
                    offsetY / ANIMATION_TIME));
        } else {
            center(true, true, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            matrix.setScale(scale, scale);
            matrix.postTranslate(getTransX() + getPosX(), getTransY() + getPosY());
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }
}
