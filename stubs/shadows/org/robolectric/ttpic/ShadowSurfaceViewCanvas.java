package org.robolectric.ttpic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stands in for a SurfaceView's surface, which Robolectric lacks (its holder gives no canvas and
 * never reports a surface). Once the attached view is laid out, a bitmap surface of its size is
 * created, and made again when its size changes, and the holder's callbacks are told; lockCanvas
 * draws into a back buffer, and unlockCanvasAndPost makes it the front buffer that the view shows
 * when drawn.
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceViewCanvas extends ShadowSurfaceView {

    @RealObject
    private SurfaceView realView;

    private final List<SurfaceHolder.Callback> callbacks = new ArrayList<>();

    private Bitmap back;

    private Bitmap front;

    private final SurfaceHolder holder = new SurfaceHolder() {
        @Override public void addCallback(Callback callback) { callbacks.add(callback); }
        @Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }

        @Override
        public Canvas lockCanvas() {
            synchronized (callbacks) {
                return back == null ? null : new Canvas(back);
            }
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (callbacks) {
                if (back != null) {
                    front = back.copy(Bitmap.Config.ARGB_8888, false);
                }
            }
            realView.postInvalidate();
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, realView.getWidth(), realView.getHeight());
        }

        @Override
        public Surface getSurface() {
            return null;
        }
    };

    /** The back buffer that lockCanvas draws into, or null before the surface exists. */
    protected Bitmap backBuffer() {
        synchronized (callbacks) {
            return back;
        }
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        realView.addOnLayoutChangeListener(resizer);
        realView.post(this::resize);
    }

    private final View.OnLayoutChangeListener resizer = (v, left, top, right, bottom, oldLeft, oldTop,
            oldRight, oldBottom) -> realView.post(this::resize);

    /** Makes a surface of the view's size, unless it has one, and tells the holder's callbacks. */
    private void resize() {
        int width = realView.getWidth();
        int height = realView.getHeight();
        boolean created;
        synchronized (callbacks) {
            if (width <= 0 || height <= 0 || back != null && back.getWidth() == width && back.getHeight() == height) {
                return;
            }
            created = back == null;
            back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        for (SurfaceHolder.Callback callback : new ArrayList<>(callbacks)) {
            if (created) {
                callback.surfaceCreated(holder);
            }
            callback.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, width, height);
        }
    }

    @Implementation
    protected void onDetachedFromWindow() {
        realView.removeOnLayoutChangeListener(resizer);
        synchronized (callbacks) {
            back = null;
        }
        for (SurfaceHolder.Callback callback : new ArrayList<>(callbacks)) {
            callback.surfaceDestroyed(holder);
        }
    }

    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        synchronized (callbacks) {
            if (front != null) {
                canvas.drawBitmap(front, 0, 0, null);
            }
        }
    }
}
