package com.tencent.ttpic.module.editor.regionselect;

/**
 * Shows a newly set editor's layers, fits its image when the view already has a size, and tells
 * the host what can be undone.
 */
class EditorAttachRunnable implements Runnable {

    final RegionSelectController controller;

    EditorAttachRunnable(RegionSelectController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.refreshLayers();
        if (controller.view.getWidth() > 0) {
            controller.onViewReady();
        }
        controller.notifyButtonState();
    }
}
