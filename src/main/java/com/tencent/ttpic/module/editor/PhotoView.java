package com.tencent.ttpic.module.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.view.Photo;
import com.tencent.view.PreviewImage;
import com.tencent.view.RendererUtils;

/**
 * Shows the photo being edited through PhotoViewRenderer. Tasks for the render thread go to the
 * renderer's queue (one per frame) or to the GL event queue; two fingers zoom the photo, and a
 * single press tells the touch listener.
 */
public class PhotoView extends GLSurfaceView {

    private static final float MIN_SCALE = 0.5f;

    private static final float MAX_SCALE = 4.0f;

    final PhotoViewRenderer renderer;

    final PhotoAnimator animator;

    PhotoViewChangeListener changeListener;

    int backgroundColor = Color.BLACK;

    boolean showPhoto = true;

    final Object scaleLock = new Object();

    final Object moveLock = new Object();

    private final TwoPointerGestureDetector gestureDetector;

    private TouchListener touchListener;

    private boolean pinching;

    private float lastSpan;

    private RectF revealClip;

    private boolean touchEnabled = true;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer = new PhotoViewRenderer(this);
        animator = new PhotoAnimator(this);
        gestureDetector = new TwoPointerGestureDetector(context, new ZoomListener());
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /** Pinch zoom: the photo scales from its fitted size with the distance between the two fingers. */
    private class ZoomListener extends DefaultGestureListener {
        @Override
        public boolean onBegin(TwoPointerGestureDetector detector) {
            pinching = true;
            renderer.scale = zoom();
            lastSpan = (float) Math.hypot(detector.getSpanX(), detector.getSpanY());
            return true;
        }

        @Override
        public boolean onScale(TwoPointerGestureDetector detector) {
            float span = (float) Math.hypot(detector.getSpanX(), detector.getSpanY());
            if (lastSpan <= 0 || span <= 0) {
                return false;
            }
            final float zoom;
            synchronized (scaleLock) {
                zoom = renderer.scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, renderer.scale * span / lastSpan));
            }
            lastSpan = span;
            queueTask(() -> renderer.applyZoom(zoom));
            return true;
        }
    }

    /** The zoom the photo is drawn with, over its fitted size. */
    private float zoom() {
        return renderer.photoScale != 0 ? renderer.photoScale : 1;
    }

    /** The photo's size. */
    public RectF getPhotoBounds() {
        synchronized (renderer.viewRect) {
            return new RectF(renderer.viewRect);
        }
    }

    /** Maps view pixels to photo pixels as the photo is drawn: fitted to the view, zoomed about its centre. */
    public Matrix getTransformMatrix() {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(getPhotoBounds(), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postScale(zoom(), zoom(), getWidth() / 2f, getHeight() / 2f);
        matrix.invert(matrix);
        return matrix;
    }

    /** The photo's pixels per view pixel over its fitted scale: one over the zoom. */
    public float getTransformScale() {
        return 1 / zoom();
    }

    /** Where the magnifier reads the frame: the bitmap's size around the point. */
    public void setTouchPoint(float x, float y) {
        renderer.clampSnapshotPosition(x, y);
    }

    /** The magnifier's bitmap, filled from each frame around the touch point; null stops it. */
    public void setCachedBitmap(Bitmap bitmap) {
        postRenderTask(new SetBitmapTask(this, bitmap));
    }

    /**
     * The next photo shown is revealed from this rectangle, a share of the photo shown now (as a
     * crop keeps it), out to its whole.
     */
    public void revealNext(RectF clip) {
        queueTask(() -> revealClip = clip);
    }

    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    /** A press on the photo itself is told to the touch listener, a pinch zooms it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!handleTouch(event)) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pinching = false;
                if (touchListener != null) {
                    touchListener.onDown();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinching = true;
                if (touchListener != null) {
                    touchListener.onUp();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pinching && touchListener != null) {
                    touchListener.onUp();
                }
                pinching = false;
                break;
            default:
                break;
        }
        return true;
    }

    /** Without touch, the photo takes no pinch and no press. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Tracks the fingers for the pinch zoom; views over the photo hand their touches on here. */
    public boolean handleTouch(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** Runs the task on the render thread, one per frame. */
    public void postTask(Runnable task) {
        postRenderTask(task);
    }

    public void removeTask(Runnable task) {
        renderer.pendingTasks.remove(task);
    }

    /** Runs the task on the render thread before the next frame. */
    public void queueTask(Runnable task) {
        queueEvent(task);
        requestRender();
    }

    void postRenderTask(Runnable task) {
        renderer.pendingTasks.add(task);
        requestRender();
    }

    /** Turns the shown photo by the angle while a rotation is previewed. */
    public void setPreviewAngle(float degrees) {
        RendererUtils.setRotation(renderer.renderHandle, degrees);
        requestRender();
    }

    /**
     * Shows the image on the render thread, or nothing for null. With animate, the old photo fades
     * into the new one.
     */
    void setPreview(final PreviewImage image, final boolean animate) {
        queueTask(() -> {
            Photo photo = image != null && image.getBitmap() != null ? Photo.create(image.getBitmap()) : null;
            Photo old = renderer.currentPhoto;
            RendererUtils.setRotation(renderer.renderHandle, 0);
            RectF clip = revealClip;
            revealClip = null;
            if (clip != null && old != null && photo != null) {
                animator.animateTo(clip, old, new RectF(0, 0, 1, 1), photo);
                old.release();
                return;
            }
            if (animate && old != null && photo != null && !animator.animating) {
                animator.fadeTask.setPhotos(old, photo);
                renderer.setAnimationPhoto(old);
                new Thread(animator.fadeTask).start();
            } else if (old != null) {
                old.release();
            }
            renderer.setCurrentPhoto(photo, animate);
            requestRender();
        });
    }

    void setPhoto(Photo photo, boolean fullUpdate) {
        renderer.setCurrentPhoto(photo, fullUpdate);
    }

    void setClipRect(RectF rect) {
        renderer.applyClipRect(rect);
    }

    void setPhotoAlpha(int alpha) {
        renderer.applyPosition(alpha);
        requestRender();
    }

    void setAnimationPhoto(Photo photo) {
        renderer.setAnimationPhoto(photo);
        requestRender();
    }

    void onPhotoChanged() {
        postInvalidate();
    }

    /** One step of a zoom from the renderer's pendingScale to its zoomTarget. */
    void applyScaleProgress(float progress) {
        renderer.scale = renderer.pendingScale + (renderer.zoomTarget - renderer.pendingScale) * progress;
    }

    /** One step of a move between the offsets at the corners of animStartRect and animEndRect. */
    void applyMoveProgress(float progress) {
        RectF from = renderer.animStartRect;
        RectF to = renderer.animEndRect;
        renderer.offsetPixelX = Math.round(from.left + (to.left - from.left) * progress);
        renderer.offsetPixelY = Math.round(from.top + (to.top - from.top) * progress);
    }
}
