package com.micro.filter;

import android.graphics.Bitmap;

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

    /** Reads the rendered frame around (x, y) into the bitmap; there is no frame here. */
    public static void nativeRenderPixelToBitmap(Bitmap bitmap, int x, int y) {
    }
}
