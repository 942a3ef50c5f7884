/*
 * Robolectric runs these methods in place of GLSurfaceView's; the scheduled flag keeps at most one
 * frame post pending.
 */
package org.robolectric.ttpic;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.tencent.view.RendererUtils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for a GLSurfaceView's GL thread, which under Robolectric never draws a frame: on a
 * render request or a queued event, once the surface exists, the renderer's surface callbacks
 * (when the surface is new or changed), the queued events and onDrawFrame run on the main
 * looper. Each frame is drawn into the view's surface, locked before onDrawFrame and posted after.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLThread extends ShadowSurfaceViewCanvas {

    private final List<Runnable> events = new ArrayList<>();

    private GLSurfaceView.Renderer renderer;

    /**
     * Only stored: GLSurfaceView redraws on its own in continuous mode, but frames here come only
     * from schedule.
     */
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

    private boolean surface;

    private boolean surfaceReported;

    private boolean sizeChanged;

    private int width;

    private int height;

    private boolean scheduled;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        synchronized (events) {
            events.add(event);
        }
        schedule();
    }

    @Implementation
    protected void requestRender() {
        schedule();
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
        surface = true;
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        width = w;
        height = h;
        sizeChanged = true;
        schedule();
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
        surface = false;
        surfaceReported = false;
    }

    /**
     * GLSurfaceView pauses its render thread here and may release the EGL context; this stub does
     * neither and keeps drawing on later requests.
     */
    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }

    private void schedule() {
        synchronized (events) {
            if (scheduled) {
                return;
            }
            scheduled = true;
        }
        new Handler(Looper.getMainLooper()).post(this::frame);
    }

    private void frame() {
        synchronized (events) {
            scheduled = false;
        }
        if (renderer == null || !surface) {
            return;
        }
        if (!surfaceReported) {
            surfaceReported = true;
            renderer.onSurfaceCreated(null, null);
        }
        if (sizeChanged) {
            sizeChanged = false;
            renderer.onSurfaceChanged(null, width, height);
        }
        while (true) {
            Runnable event;
            synchronized (events) {
                if (events.isEmpty()) {
                    break;
                }
                event = events.remove(0);
            }
            event.run();
        }
        if (getHolder().lockCanvas() != null) {
            RendererUtils.makeCurrent(backBuffer());
            renderer.onDrawFrame(null);
            RendererUtils.makeCurrent(null);
            getHolder().unlockCanvasAndPost(null);
        }
    }
}
