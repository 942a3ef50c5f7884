/*
 * Draws and drives the crop frame that sits over the photo view. The frame is kept as shares of
 * the photo's width and height. photoRect places the photo in this view's pixels through the
 * inverse of the photo view's transform, and frameRect turns the shares into pixels for hit tests
 * and drawing. A press picks the dragged edges as bit flags, and each move turns its pixel step
 * into shares that reshape or shift the frame. The listener is told on release and whenever a new
 * rectangle or ratio is set. setPhotoView must come before setCropRect, setAspectRatio, touches or
 * drawing, since each of them reads the photo view.
 */
package com.tencent.ttpic.module.editor.actions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.ttpic.module.editor.PhotoView;

/**
 * The crop frame over the photo: the outside is dimmed, a corner or (without a ratio) an edge
 * drags to resize, the inside drags to move. The frame stays in the photo and keeps the aspect
 * ratio, when there is one. The listener is told when a drag ends and when the frame is set.
 */
public class CropView extends View {

    /**
     * Bit flags held in dragging: a corner is two edges ORed together, so LEFT | TOP is 3, while
     * MOVE stands alone.
     */
    private static final int LEFT = 1;
    private static final int TOP = 2;
    private static final int RIGHT = 4;
    private static final int BOTTOM = 8;
    private static final int MOVE = 16;

    /** A share of the photo's width and height. */
    private final RectF frame = new RectF(0, 0, 1, 1);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 24 dp in pixels. It sets the grab distance, the smallest frame (two radii across), the line
     * width and the corner marks.
     */
    private final float touchRadius;

    private PhotoView photoView;

    private CropChangeListener listener;

    private float aspectRatio;

    /**
     * 0 when no drag is in progress.
     */
    private int dragging;

    /**
     * The previous event's position; each move is measured from it.
     */
    private float lastX;

    private float lastY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchRadius = 24 * getResources().getDisplayMetrics().density;
    }

    public void setPhotoView(PhotoView photoView) {
        this.photoView = photoView;
    }

    public void setOnCropChangeListener(CropChangeListener listener) {
        this.listener = listener;
    }

    /** A share of the photo's width and height; null is the whole photo. */
    public void setCropRect(RectF rect) {
        frame.set(rect == null ? new RectF(0, 0, 1, 1) : rect);
        fitRatio();
    }

    /** Width over height; 0 for any. The frame becomes the largest of that ratio inside it. */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        fitRatio();
    }

    private void fitRatio() {
        // Works in pixels so that the ratio applies to the photo as seen, not to the shares.
        // Example: a 1000 by 500 photo, whole frame, ratio 1. Since 1000 > 500, width becomes 500,
        // the halves are 0.25 and 0.5, and the frame spans 0.25 to 0.75 across and 0 to 1 down,
        // about its old centre.
        RectF photo = photoView.getPhotoBounds();
        if (aspectRatio > 0 && !photo.isEmpty()) {
            float width = frame.width() * photo.width();
            float height = frame.height() * photo.height();
            if (width > height * aspectRatio) {
                width = height * aspectRatio;
            } else {
                height = width / aspectRatio;
            }
            float halfWidth = width / photo.width() / 2;
            float halfHeight = height / photo.height() / 2;
            frame.set(frame.centerX() - halfWidth, frame.centerY() - halfHeight, frame.centerX() + halfWidth,
                    frame.centerY() + halfHeight);
        }
        // The listener is told even when no ratio was applied.
        changed(true);
    }

    private void changed(boolean byKeyEvent) {
        invalidate();
        if (listener != null) {
            listener.onCropChanged(new RectF(frame), byKeyEvent);
        }
    }

    /** The photo as it is drawn, in this view's pixels (it lies over the photo view). */
    private RectF photoRect() {
        Matrix toView = new Matrix();
        // The transform maps view pixels to photo pixels, so its inverse places the photo's bounds
        // in view pixels.
        photoView.getTransformMatrix().invert(toView);
        RectF rect = photoView.getPhotoBounds();
        toView.mapRect(rect);
        return rect;
    }

    private RectF frameRect(RectF photo) {
        return new RectF(photo.left + frame.left * photo.width(), photo.top + frame.top * photo.height(),
                photo.left + frame.right * photo.width(), photo.top + frame.bottom * photo.height());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF photo = photoRect();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = hit(frameRect(photo), x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging != 0 && !photo.isEmpty()) {
                    // Pixel steps become shares of the drawn photo; the listener isn't told until
                    // the drag ends.
                    drag((x - lastX) / photo.width(), (y - lastY) / photo.height(), photo);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0) {
                    dragging = 0;
                    changed(true);
                }
                break;
            default:
                break;
        }
        // Updated on every event, the down included, so the first move's step starts at the press.
        lastX = x;
        lastY = y;
        // Always true, so the rest of the gesture keeps arriving here.
        return true;
    }

    /** The edges a touch takes: a corner's two, an edge (free frames only), or the whole frame. */
    private int hit(RectF rect, float x, float y) {
        // Left wins over right, and top over bottom, when the frame is narrower than twice the
        // grab distance.
        int horizontal = Math.abs(x - rect.left) < touchRadius ? LEFT : Math.abs(x - rect.right) < touchRadius ? RIGHT : 0;
        int vertical = Math.abs(y - rect.top) < touchRadius ? TOP : Math.abs(y - rect.bottom) < touchRadius ? BOTTOM : 0;
        if (horizontal != 0 && vertical != 0) {
            return horizontal | vertical;
        }
        boolean inside = rect.contains(x, y);
        // An edge alone counts only for a free frame, and only along its span. With a ratio, such
        // a touch falls through to a move or to nothing.
        if (aspectRatio <= 0 && (horizontal != 0 && y > rect.top && y < rect.bottom
                || vertical != 0 && x > rect.left && x < rect.right)) {
            return horizontal | vertical;
        }
        return inside ? MOVE : 0;
    }

    private void drag(float dx, float dy, RectF photo) {
        if (dragging == MOVE) {
            // Clamps the step so the frame stays in the photo: with left at 0.1, a step of -0.3
            // becomes -0.1.
            dx = Math.max(-frame.left, Math.min(1 - frame.right, dx));
            dy = Math.max(-frame.top, Math.min(1 - frame.bottom, dy));
            frame.offset(dx, dy);
            return;
        }
        // Keeps the frame at least two grab radii across, so its corners stay apart.
        float minWidth = 2 * touchRadius / photo.width();
        float minHeight = 2 * touchRadius / photo.height();
        if ((dragging & LEFT) != 0) {
            frame.left = Math.max(0, Math.min(frame.right - minWidth, frame.left + dx));
        } else if ((dragging & RIGHT) != 0) {
            frame.right = Math.min(1, Math.max(frame.left + minWidth, frame.right + dx));
        }
        if (aspectRatio > 0) {
            // With a ratio only corners are grabbed, so the height follows the new width and the
            // opposite vertical edge stays put.
            float height = frame.width() * photo.width() / aspectRatio / photo.height();
            if ((dragging & TOP) != 0) {
                frame.top = frame.bottom - height;
            } else {
                frame.bottom = frame.top + height;
            }
            if (frame.top < 0 || frame.bottom > 1) {
                // Too tall for the photo: the frame keeps the height that fits, and its width.
                float fit = (dragging & TOP) != 0 ? frame.bottom : 1 - frame.top;
                // Example: a 1000 by 500 photo, ratio 1, top at 0.5, bottom right corner dragged
                // to width 0.6. The height would be 1.2, putting bottom at 1.7. Fit is 0.5, so
                // width becomes 0.25 and bottom clamps to 1, giving a 250 by 250 pixel frame.
                float width = fit * photo.height() * aspectRatio / photo.width();
                if ((dragging & LEFT) != 0) {
                    frame.left = frame.right - width;
                } else {
                    frame.right = frame.left + width;
                }
                frame.top = Math.max(0, frame.top);
                frame.bottom = Math.min(1, frame.bottom);
            }
        } else if ((dragging & TOP) != 0) {
            frame.top = Math.max(0, Math.min(frame.bottom - minHeight, frame.top + dy));
        } else if ((dragging & BOTTOM) != 0) {
            frame.bottom = Math.min(1, Math.max(frame.top + minHeight, frame.bottom + dy));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect = frameRect(photoRect());
        // An even-odd fill of the view with the frame shades only the area outside the frame.
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(rect, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawPath(outside, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(touchRadius / 12);
        paint.setColor(Color.WHITE);
        canvas.drawRect(rect, paint);
        paint.setStyle(Paint.Style.FILL);
        // Each corner gets a filled square reaching a quarter of the grab radius out from the
        // corner on every side.
        float corner = touchRadius / 4;
        for (float cx : new float[] {rect.left, rect.right}) {
            for (float cy : new float[] {rect.top, rect.bottom}) {
                canvas.drawRect(cx - corner, cy - corner, cx + corner, cy + corner, paint);
            }
        }
    }
}
