package com.tencent.ttpic.module.editor.regionselect;

import android.view.MotionEvent;

/**
 * The host of a region select controller.
 */
public interface RegionCallback {

    /** The touch, moved inside the image; recycled once this returns. */
    void onMappedTouch(MotionEvent event);

    void onSelectStroke(boolean started);

    void onExtendStroke(boolean started);

    void onZoomStateChanged(boolean zoomedIn, boolean canZoomOut);

    void onHistoryChanged(boolean canRedo, boolean canUndo);

    /** Whether one finger moves the image rather than painting. */
    boolean isPanMode();
}
