package com.tencent.ttpic.module.editor.regionselect;

/**
 * Shows the editor's layers after its selection changed.
 */
class StateRunnable implements Runnable {

    final RegionSelectController controller;

    StateRunnable(RegionSelectController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.refreshLayers();
    }
}
