package com.tencent.ttpic.module.editor.actions;

import android.graphics.RectF;

/**
 * Told of the crop frame's rectangle, a share of the photo's width and height; byKeyEvent is true
 * when a drag of the frame ends.
 */
public interface CropChangeListener {

    void onCropChanged(RectF rect, boolean byKeyEvent);
}
