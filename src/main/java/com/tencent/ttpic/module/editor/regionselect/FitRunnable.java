package com.tencent.ttpic.module.editor.regionselect;

/**
 * Fits the image into the view once the view is ready, and shows the editor's layers.
 */
class FitRunnable implements Runnable {

    final RegionSelectController controller;

    FitRunnable(RegionSelectController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.resetView(false);
        controller.refreshLayers();
    }
}
