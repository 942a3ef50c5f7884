package com.tencent.view;

import android.graphics.RectF;

/**
 * Stand-in for the GL engine's drawing helpers: with no GL here, nothing is drawn.
 */
public class RendererUtils {

    public static RenderContext createContext() {
        return new RenderContext();
    }

    public static void setZoom(RenderContext context, int photoWidth, int photoHeight, int viewWidth,
            int viewHeight, float zoom) {
    }

    public static void setAlpha(RenderContext context, int alpha) {
    }

    public static void setClipRect(RenderContext context, RectF rect) {
    }

    public static void setRotation(RenderContext context, float degrees) {
    }

    public static void fitToView(RenderContext context, int photoWidth, int photoHeight, int viewWidth,
            int viewHeight) {
    }

    public static void setOffset(RenderContext context, int photoWidth, int photoHeight, int viewWidth,
            int viewHeight, float x, float y) {
    }

    public static void clearFrame(int color) {
    }

    public static void drawTexture(RenderContext context, int texture, int viewWidth, int viewHeight) {
    }
}
