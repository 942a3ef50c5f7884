package com.tencent.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;

/**
 * Stand-in for the GL engine's drawing helpers: the render context keeps what is set, and the
 * texture is drawn with Canvas into the frame that the GL thread makes current.
 */
public class RendererUtils {

    private static Bitmap frame;

    private static Canvas canvas;

    /** Binds the frame that clearFrame and drawTexture draw into, as making a surface current does; null unbinds it. */
    public static void makeCurrent(Bitmap target) {
        frame = target;
        canvas = target == null ? null : new Canvas(target);
    }

    /** The current frame, or null. */
    public static Bitmap getFrame() {
        return frame;
    }

    public static RenderContext createContext() {
        return new RenderContext();
    }

    public static void setZoom(RenderContext context, int photoWidth, int photoHeight, int viewWidth,
            int viewHeight, float zoom) {
        context.zoom = zoom;
    }

    public static void setAlpha(RenderContext context, int alpha) {
        context.alpha = alpha;
    }

    public static void setClipRect(RenderContext context, RectF rect) {
        context.clipRect = new RectF(rect);
    }

    public static void setRotation(RenderContext context, float degrees) {
        context.rotation = degrees;
    }

    /** Shows the whole photo, centred and as large as fits. */
    public static void fitToView(RenderContext context, int photoWidth, int photoHeight, int viewWidth,
            int viewHeight) {
        context.zoom = 1;
        context.offsetX = 0;
        context.offsetY = 0;
        context.clipRect = null;
    }

    public static void setOffset(RenderContext context, int photoWidth, int photoHeight, int viewWidth,
            int viewHeight, float x, float y) {
        context.offsetX = x;
        context.offsetY = y;
    }

    public static void clearFrame(int color) {
        if (canvas != null) {
            canvas.drawColor(color, PorterDuff.Mode.SRC);
        }
    }

    public static void drawTexture(RenderContext context, int texture, int viewWidth, int viewHeight) {
        Bitmap bitmap = TextureUtil.getBitmap(texture);
        if (canvas == null || bitmap == null) {
            return;
        }
        float scale = Math.min((float) viewWidth / bitmap.getWidth(), (float) viewHeight / bitmap.getHeight())
                * context.zoom;
        Matrix matrix = new Matrix();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(context.rotation);
        matrix.postTranslate(viewWidth / 2f + context.offsetX, viewHeight / 2f + context.offsetY);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(context.alpha);
        canvas.save();
        if (context.clipRect != null) {
            RectF clip = context.clipRect;
            canvas.clipRect(clip.left * viewWidth, clip.top * viewHeight, clip.right * viewWidth,
                    clip.bottom * viewHeight);
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restore();
    }
}
