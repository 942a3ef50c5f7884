/*
 * Callback given the renderer's viewRect on every updateViewSize call, changed or not.
 */
package com.tencent.ttpic.module.editor;

import android.graphics.RectF;

public interface PhotoViewChangeListener {
    public void onPhotoViewChange(RectF viewRect);
}
