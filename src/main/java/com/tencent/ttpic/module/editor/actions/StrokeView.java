/*
 * Turns one-finger gestures into stroke paths and keeps them in two lists that undo and redo move
 * strokes between. Each touch point is mapped through the photo view's transform into photo pixels
 * and appended to the stroke in progress. On lift, that stroke joins the list and the redo list is
 * emptied. onDraw and getMaxSelectedRect apply the inverse transform to bring strokes back to view
 * pixels. setPhotoView must come before the first touch, since ACTION_DOWN always reads the photo
 * bounds.
 */
package com.tencent.ttpic.module.editor.actions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.util.paint.MaskData;

import java.util.ArrayList;
import java.util.List;

/**
 * Records finger strokes over the photo as MaskData, drawn in a colour or with a brush picture,
 * with an undo and a redo list. Strokes are kept in the photo's pixels, or with
 * setTransformToPhoto(false) in this view's. The listener is told of the first finger (onDown), a
 * second finger, which drops the stroke (onStart), each move, the lift (onUp, then onCancel as the
 * stroke's end) and a cancel.
 */
public abstract class StrokeView extends View {

    /** The photo's bounds, in its pixels. */
    public RectF paintRect = new RectF();

    /**
     * Finished strokes in drawing order; undo takes from the end.
     */
    private final List<MaskData> paths = new ArrayList<>();

    /**
     * Undone strokes, most recent last.
     */
    private final List<MaskData> redoPaths = new ArrayList<>();

    private MaskData current;

    TouchEventListener listener;

    PhotoView photoView;

    private boolean transformToPhoto = true;

    private float strokeWidth = 20;

    private int color = Color.WHITE;

    private Shader brush;

    StrokeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPhotoView(PhotoView photoView) {
        this.photoView = photoView;
    }

    /** In this view's pixels. */
    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public void setColor(int color) {
        this.color = color;
        brush = null;
    }

    /** Paints with the picture, of the photo's size, pixelated: scaled by xScale and back up. */
    public void setBrushBitmap(Bitmap bitmap, float xScale) {
        // For example, a 1000x800 picture at xScale 0.1 shrinks to 100x80 and grows back
        // unfiltered, so each small pixel becomes a 10x10 block. Math.max keeps at least one pixel
        // per side.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * xScale)),
                Math.max(1, Math.round(bitmap.getHeight() * xScale)), false);
        // The shader is read in the coordinates the strokes are drawn in, so with photo-pixel
        // strokes a photo-sized picture lines up with the photo. CLAMP repeats its edge pixels
        // beyond it.
        brush = new BitmapShader(Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), false),
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    public void setTransformToPhoto(boolean transform) {
        transformToPhoto = transform;
    }

    /**
     * Returns the list of finished strokes itself, not the stroke in progress; changes made to it
     * show at the next draw.
     */
    public List<MaskData> getCurrentPath() {
        return paths;
    }

    public List<MaskData> getRedoPathList() {
        return redoPaths;
    }

    /** The stroke being drawn, or null. */
    public MaskData getCurrentTempPath() {
        return current;
    }

    /** The bounds of the strokes, in this view's pixels. */
    public RectF getMaxSelectedRect() {
        RectF rect = null;
        RectF bounds = new RectF();
        for (MaskData stroke : paths) {
            // These are the bounds of the path's line only, leaving out the stroke width; the
            // stroke in progress is not counted.
            stroke.path.computeBounds(bounds, true);
            if (rect == null) {
                rect = new RectF(bounds);
            } else {
                // A straight stroke has no height or no width, which union(RectF) would pass over.
                rect.union(bounds.left, bounds.top);
                rect.union(bounds.right, bounds.bottom);
            }
        }
        if (rect == null) {
            // With no strokes this returns an empty rectangle rather than null.
            return new RectF();
        }
        if (transformToPhoto) {
            toView().mapRect(rect);
        }
        return rect;
    }

    public void undo() {
        if (!paths.isEmpty()) {
            redoPaths.add(paths.remove(paths.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!redoPaths.isEmpty()) {
            paths.add(redoPaths.remove(redoPaths.size() - 1));
            invalidate();
        }
    }

    /** Drops the strokes, not the ones undone. */
    public void clearPath() {
        paths.clear();
        current = null;
        invalidate();
    }

    public void clearPaths() {
        clearPath();
        redoPaths.clear();
    }

    public void resetPaths() {
        clearPaths();
    }

    public void release() {
        resetPaths();
        listener = null;
        brush = null;
    }

    private Matrix toView() {
        Matrix matrix = new Matrix();
        // If the transform cannot be inverted, invert leaves this matrix as the identity.
        photoView.getTransformMatrix().invert(matrix);
        return matrix;
    }

    private PointF point(MotionEvent event) {
        float[] point = {event.getX(), event.getY()};
        if (transformToPhoto) {
            photoView.getTransformMatrix().mapPoints(point);
        }
        return new PointF(point[0], point[1]);
    }

    /** Ends the stroke being drawn, as one of the strokes. */
    void endPath() {
        if (current != null) {
            paths.add(current);
            // A new stroke drops the undone strokes, so redo has nothing left to bring back.
            redoPaths.clear();
            current = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                paintRect.set(photoView.getPhotoBounds());
                if (listener != null) {
                    listener.onDown(event);
                }
                // Each stroke gets its own Paint with the colour, brush and width of this moment,
                // so later setColor or setStrokeWidth calls leave finished strokes as drawn.
                current = new MaskData();
                current.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                current.paint.setStyle(Paint.Style.STROKE);
                current.paint.setStrokeCap(Paint.Cap.ROUND);
                current.paint.setStrokeJoin(Paint.Join.ROUND);
                current.paint.setColor(color);
                current.paint.setShader(brush);
                // The width is given in view pixels and mapped into photo pixels. With a transform
                // that doubles sizes, 20 becomes 40, so the stroke still looks 20 px wide on
                // screen.
                current.paint.setStrokeWidth(transformToPhoto
                        ? photoView.getTransformMatrix().mapRadius(strokeWidth) : strokeWidth);
                current.endPoint = point(event);
                current.path = new Path();
                current.path.moveTo(current.endPoint.x, current.endPoint.y);
                // The zero-length segment lets a tap with no moves still draw a round dot.
                current.path.lineTo(current.endPoint.x, current.endPoint.y);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger drops the stroke in progress, and later moves and the lift are
                // ignored until the next first-finger down.
                current = null;
                if (listener != null) {
                    listener.onStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.endPoint = point(event);
                    current.path.lineTo(current.endPoint.x, current.endPoint.y);
                    if (listener != null) {
                        listener.onMove(event);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    if (listener != null) {
                        // During onUp the stroke is still getCurrentTempPath(); by onCancel it is
                        // the last of the finished strokes.
                        listener.onUp(event);
                    }
                    endPath();
                    if (listener != null) {
                        listener.onCancel(event);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                current = null;
                if (listener != null) {
                    listener.onCancel(event);
                }
                break;
            default:
                break;
        }
        invalidate();
        // Every event is taken, so the whole gesture stays with this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        if (transformToPhoto) {
            // Strokes stored in photo pixels are brought back to view pixels by the inverse
            // transform.
            canvas.concat(toView());
        }
        for (MaskData stroke : paths) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (current != null) {
            canvas.drawPath(current.path, current.paint);
        }
        canvas.restore();
    }
}
