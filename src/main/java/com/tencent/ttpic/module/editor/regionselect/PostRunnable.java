package com.tencent.ttpic.module.editor.regionselect;

/**
 * Tells the host what can be undone once the hidden view has been refreshed.
 */
class PostRunnable implements Runnable {

    final RegionSelectController controller;

    PostRunnable(RegionSelectController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.notifyButtonState();
    }
}
