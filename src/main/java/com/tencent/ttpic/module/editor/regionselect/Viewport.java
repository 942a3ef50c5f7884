package com.tencent.ttpic.module.editor.regionselect;

/**
 * The image point at the view's centre and the image's scale in the view.
 */
class Viewport {

    int centerX;

    int centerY;

    float scale;
}
