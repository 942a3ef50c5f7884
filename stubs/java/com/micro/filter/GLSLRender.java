package com.micro.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import com.tencent.view.RendererUtils;

/**
 * Stand-in for the GL filter engine's shader table: the shader names stand for their sources.
 */
public class GLSLRender {

    public static final String VERTEX_SHADER_DEFAULT = "vertex_default";
    public static final String FRAGMENT_SHADER_LENS_FLARE = "lens_flare";
    public static final String FRAGMENT_SHADER_LENS_WITH_LIGHT = "lens_with_light";
    public static final String FRAGMENT_SHADER_LENS_NO_LIGHT = "lens_no_light";
    public static final String FRAGMENT_SHADER_LIGHT_CROSS = "light_cross";
    public static final String FILTER_SMOOTH_SKIN_BLEND = "smooth_skin_blend";
    public static final String OFFSET_BLEND_VERTEX = "offset_blend_vertex";
    public static final String OFFSET_BLEND_FRAGMENT = "offset_blend";
    public static final String FORE_ALPHA_BLEND = "fore_alpha_blend";

    /** Loads the image into the texture; there is no GL texture here. */
    public static void nativeTextImage(QImage image, int texture) {
    }

    /**
     * Reads the bitmap's size of the current frame into it, from (x, y) counted from the frame's
     * bottom-left corner, as GL reads pixels.
     */
    public static void nativeRenderPixelToBitmap(Bitmap bitmap, int x, int y) {
        Bitmap frame = RendererUtils.getFrame();
        if (frame == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(frame, -x, y + bitmap.getHeight() - frame.getHeight(), null);
    }
}
