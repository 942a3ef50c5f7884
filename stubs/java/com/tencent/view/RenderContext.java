package com.tencent.view;

import android.graphics.RectF;

/**
 * Stand-in for the GL engine's drawing state: the transform, clip and alpha that RendererUtils
 * draws a texture with.
 */
public class RenderContext {

    /** Times the scale that fits the photo to the view. */
    float zoom = 1;

    /** View pixels that the photo's centre is moved by from the view's centre. */
    float offsetX;

    float offsetY;

    /** Normalised to the view; null draws the whole photo. */
    RectF clipRect;

    int alpha = 255;

    float rotation;
}
