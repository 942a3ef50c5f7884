/*
 * OpenGL renderer for PhotoView. Each frame it runs at most one queued task, clears to the
 * background colour and draws the animation photo if set, otherwise the current photo. It then
 * overlays an optional snapshot bitmap and advances eased scale and move animations timed by
 * uptime. It keeps requesting frames while tasks or animations remain. Zoom, offset and clip
 * requests are recorded in fields and reapplied through advanceAnimation when the photo or surface
 * changes. PhotoView shares scaleLock, moveLock and several fields with it, and renderHandle
 * exists only after onSurfaceCreated.
 */
package com.tencent.ttpic.module.editor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.micro.filter.GLSLRender;
import com.tencent.ttpic.util.PathUtil;
import com.tencent.view.Photo;
import com.tencent.view.RenderContext;
import com.tencent.view.RendererUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class PhotoViewRenderer implements GLSurfaceView.Renderer {
    float pendingScale;

    final PhotoView photoView;
    RenderContext renderHandle;
    Photo currentPhoto;
    Photo animationPhoto;
    /**
     * Vector of Runnables taken one per frame in onDrawFrame; reads and removals there are wrapped
     * in synchronized blocks.
     */
    final Vector pendingTasks;
    /**
     * Holds the current photo's width and height, as set by updateViewSize; the surface size lives
     * in viewWidth and viewHeight.
     */
    final RectF viewRect;
    final RectF photoRect;
    int viewWidth;
    int viewHeight;
    /**
     * Last applied zoom; zero means no zoom to restore.
     */
    float photoScale;
    /**
     * Last applied offset; a nonzero component means advanceAnimation restores it.
     */
    float offsetX;
    float offsetY;
    /**
     * Queued clip rects; advanceAnimation applies and removes the oldest one per call.
     */
    List pendingRects;
    RectF animStartRect;
    RectF animEndRect;
    RectF scratchRect;
    float zoomTarget;
    /**
     * Duration in ms of the scale animation, the divisor for its progress.
     */
    long frameTime;
    /**
     * Uptime at which the scale or move animation started; -1 means idle, and only values above
     * zero drive progress.
     */
    long scaleStartTime;
    long moveStartTime;
    /**
     * Serves as the move animation's duration: onDrawFrame divides elapsed move time by it.
     */
    long renderStartTime;
    /**
     * Posted to the view once, when the move animation completes.
     */
    Runnable endAction;

    PhotoViewRenderer(PhotoView v) {
        photoView = v;
        pendingTasks = new Vector();
        viewRect = new RectF();
        photoRect = new RectF();
        pendingRects = new ArrayList();
        animStartRect = new RectF();
        animEndRect = new RectF();
        scratchRect = new RectF();
        scaleStartTime = -1;
        moveStartTime = -1;
        renderStartTime = -1;

        tempRect = new RectF();
        scale = 1.0f;
        offsetPixelX = 0;
        offsetPixelY = 0;
        transformMatrix = new Matrix();
        snapshotBitmap = null;
        snapshotX = 0;
        snapshotY = 0;
    }

    /**
     * Maps view pixels to photo pixels: it moves the centre to the origin, divides by scale and
     * adds the pixel offset. Example: a 400x300 view, scale 2, offset (100,50) sends (200,150) to
     * (100,50), and getViewMatrix sends it back. Both return the shared transformMatrix, so the
     * next call overwrites any result still held.
     */
    public Matrix getPhotoMatrix() {
        transformMatrix.reset();
        transformMatrix.postTranslate(-photoView.getWidth() / 2, -photoView.getHeight() / 2);
        transformMatrix.postScale(1.0f / photoView.renderer.scale, 1.0f / photoView.renderer.scale);
        transformMatrix.postTranslate(photoView.renderer.offsetPixelX, photoView.renderer.offsetPixelY);
        return transformMatrix;
    }

    void applyZoom(float zoom) {
        // Without a current photo nothing is applied and photoScale is left unchanged.
        if (currentPhoto != null) {
            RendererUtils.setZoom(renderHandle, currentPhoto.getWidth(), currentPhoto.getHeight(), viewWidth, viewHeight, zoom);
            photoScale = zoom;
        }
    }

    /**
     * Centres the snapshot on (x, y), with y flipped to viewHeight - y, then clamps it inside the
     * view. Example: view 1000x800, bitmap 200x200, point (50,100) gives x -50 clamped to 0 and y
     * 600, which equals the upper bound. A bitmap larger than the view makes the second check win,
     * giving a negative position.
     */
    public void clampSnapshotPosition(float x, float y) {
        if (snapshotBitmap != null) {
            snapshotX = x - snapshotBitmap.getWidth() / 2.0f;
            if (snapshotX < 0) {
                snapshotX = 0;
            }
            if (snapshotX > viewWidth - snapshotBitmap.getWidth()) {
                snapshotX = viewWidth - snapshotBitmap.getWidth();
            }
            snapshotY = viewHeight - y - snapshotBitmap.getHeight() / 2.0f;
            if (snapshotY < 0) {
                snapshotY = 0;
            }
            if (snapshotY > viewHeight - snapshotBitmap.getHeight()) {
                snapshotY = viewHeight - snapshotBitmap.getHeight();
            }
        }
    }

    void applyPosition(int pos) {
        // Alpha is set only when some photo is present; both branches make the same call.
        if (animationPhoto != null) {
            RendererUtils.setAlpha(renderHandle, pos);
        } else if (currentPhoto != null) {
            RendererUtils.setAlpha(renderHandle, pos);
        }
    }

    public void setSnapshot(Bitmap snapshot) {
        snapshotBitmap = snapshot;
    }

    void applyClipRect(RectF r) {
        if (animationPhoto != null) {
            RendererUtils.setClipRect(renderHandle, r);
        } else if (currentPhoto != null) {
            RendererUtils.setClipRect(renderHandle, r);
        }
        // A render is requested even when no photo took the clip.
        photoView.requestRender();
    }

    void setAnimationPhoto(Photo p) {
        // Null just clears the field, so onDrawFrame falls back to currentPhoto. A photo also
        // records its size in photoRect and is fitted to the view.
        if (p == null) {
            animationPhoto = null;
        } else {
            animationPhoto = p;
            photoRect.set(0, 0, p.getWidth(), p.getHeight());
            RendererUtils.fitToView(renderHandle, animationPhoto.getWidth(), animationPhoto.getHeight(), viewWidth, viewHeight);
        }
    }

    void setCurrentPhoto(Photo p, boolean animate) {
        // The photo's size, or 0x0 for null, goes through updateViewSize to detect a change before
        // the photo is swapped in.
        boolean updateview = updateViewSize(p != null ? p.getWidth() : 0, p != null ? p.getHeight() : 0);
        currentPhoto = p;
        if (animate || updateview) {
            photoView.onPhotoChanged();
        }
        advanceAnimation(animate, updateview);
    }

    /**
     * next is true when a zoom, offset or clip is pending. The photo is refitted and all pending
     * state cleared when animating with something pending, or when the size changed with nothing
     * pending. Otherwise at most one pending item is reapplied, zoom first, then offset, then
     * clip. Example: a size change with photoScale 1.5 keeps the zoom and reapplies 1.5.
     */
    void advanceAnimation(boolean animate, boolean updateview) {
        boolean next = false;
        boolean pending = offsetX != 0.0f || offsetY != 0.0f;
        if (photoScale != 0.0f || pending || pendingRects.size() > 0) {
            next = true;
        }
        if ((animate && next) || (updateview && !next)) {
            if (currentPhoto != null) {
                RendererUtils.fitToView(renderHandle, currentPhoto.getWidth(), currentPhoto.getHeight(), viewWidth, viewHeight);
                photoScale = 0.0f;
                offsetX = 0.0f;
                offsetY = 0.0f;
                pendingRects.clear();
            }
        } else if (photoScale != 0.0f) {
            applyZoom(photoScale);
        } else if (pending) {
            applyOffset(offsetX, offsetY);
        } else if (pendingRects.size() > 0) {
            applyClipRect((RectF) pendingRects.get(0));
            synchronized (pendingRects) {
                pendingRects.remove(0);
            }
        }
    }

    boolean updateViewSize(int w, int h) {
        boolean updated = false;
        synchronized (viewRect) {
            // A fresh viewRect is 0x0, so a first call with a null photo reports no change.
            if (!(viewRect.width() == w && viewRect.height() == h)) {
                updated = true;
            }
            if (updated) {
                viewRect.set(0.0f, 0.0f, w, h);
            }
        }
        // The listener is told on every call, not only when the size changed.
        if (photoView.changeListener != null) {
            photoView.changeListener.onPhotoViewChange(viewRect);
        }
        return updated;
    }

    /**
     * Maps photo pixels to view pixels: it subtracts the offset, multiplies by scale and moves the
     * origin to the view centre, the inverse of getPhotoMatrix.
     */
    public Matrix getViewMatrix() {
        transformMatrix.reset();
        transformMatrix.postTranslate(-photoView.renderer.offsetPixelX, -photoView.renderer.offsetPixelY);
        transformMatrix.postScale(photoView.renderer.scale, photoView.renderer.scale);
        transformMatrix.postTranslate(photoView.getWidth() / 2, photoView.getHeight() / 2);
        return transformMatrix;
    }

    float scale;
    int offsetPixelX;
    int offsetPixelY;
    Matrix transformMatrix;

    void applyOffset(float x, float y) {
        if (currentPhoto != null) {
            RendererUtils.setOffset(renderHandle, currentPhoto.getWidth(), currentPhoto.getHeight(), viewWidth, viewHeight, x, y);
            offsetX = x;
            offsetY = y;
        }
    }

    RectF tempRect;

    @Override
    public void onDrawFrame(GL10 gl) {
        Runnable r;
        // At most one task is removed per frame, under the lock, and run outside it.
        synchronized (pendingTasks) {
            if (pendingTasks.isEmpty()) {
                r = null;
            } else {
                r = (Runnable) pendingTasks.remove(0);
            }
        }
        if (r != null) {
            r.run();
        }
        // If more tasks remain, another frame is requested so the queue drains one task per frame.
        if (!pendingTasks.isEmpty()) {
            photoView.requestRender();
        }
        RendererUtils.clearFrame(photoView.backgroundColor);
        // With showPhoto false only the background colour is drawn.
        if (animationPhoto != null && photoView.showPhoto) {
            RendererUtils.drawTexture(renderHandle, animationPhoto.getTexture(), viewWidth, viewHeight);
        } else if (currentPhoto != null && photoView.showPhoto) {
            RendererUtils.drawTexture(renderHandle, currentPhoto.getTexture(), viewWidth, viewHeight);
        }
        boolean drawSnapshot = false;
        synchronized (photoView.scaleLock) {
            // The snapshot is drawn only while no scale animation runs and the bitmap is not
            // recycled.
            if (!(snapshotBitmap == null || snapshotBitmap.isRecycled() || scaleStartTime > 0)) {
                drawSnapshot = true;
            }
        }
        if (drawSnapshot) {
            // The bitmap stays locked while native code copies it into the frame.
            synchronized (snapshotBitmap) {
                GLSLRender.nativeRenderPixelToBitmap(snapshotBitmap, (int) snapshotX, (int) snapshotY);
            }
        }
        boolean shouldRedraw;
        synchronized (pendingTasks) {
            shouldRedraw = !pendingTasks.isEmpty();
        }
        synchronized (photoView.scaleLock) {
            if (photoView.renderer.scaleStartTime > 0) {
                // Progress is elapsed time over frameTime, clamped at 1, which also ends the
                // animation. The easing 1-(1-p)^2 slows toward the end: p 0.5 gives 0.75.
                float prog = ((float) (SystemClock.uptimeMillis() - photoView.renderer.scaleStartTime)) / photoView.renderer.frameTime;
                if (prog > 1.0f) {
                    photoView.renderer.scaleStartTime = -1;
                    prog = 1.0f;
                }
                photoView.applyScaleProgress(1.0f - ((1.0f - prog) * (1.0f - prog)));
                shouldRedraw = true;
            }
        }
        synchronized (photoView.moveLock) {
            if (photoView.renderer.moveStartTime > 0) {
                // Same easing for the move. At completion endAction is posted through
                // photoView.post before the final progress of 1 is applied.
                float prog = ((float) (SystemClock.uptimeMillis() - photoView.renderer.moveStartTime)) / photoView.renderer.renderStartTime;
                if (prog > 1.0f) {
                    photoView.renderer.moveStartTime = -1;
                    prog = 1.0f;
                    if (endAction != null) {
                        photoView.post(endAction);
                    }
                }
                photoView.applyMoveProgress(1.0f - ((1.0f - prog) * (1.0f - prog)));
                shouldRedraw = true;
            }
        }
        // Frames keep coming while tasks are queued or either animation is active.
        if (shouldRedraw) {
            photoView.requestRender();
        }
    }

    private Bitmap snapshotBitmap;
    private float snapshotX;
    private float snapshotY;

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // A new surface size re-runs advanceAnimation as a size change, which refits the photo
        // unless a zoom, offset or clip is pending.
        advanceAnimation(false, true);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The GL environment is initialised before the render context that every RendererUtils
        // call in this class uses.
        PathUtil.initGlEnvironment();
        renderHandle = RendererUtils.createContext();
    }
}
