package com.tencent.ttpic.module.editor.regionselect;

import android.graphics.RectF;

/**
 * Puts the view at the controller's viewport at once.
 */
class CenterRunnable implements Runnable {

    final RegionSelectController controller;

    CenterRunnable(RegionSelectController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        RectF rect = controller.getNormalizedRect();
        controller.view.animateViewport(rect, rect, 0);
    }
}
