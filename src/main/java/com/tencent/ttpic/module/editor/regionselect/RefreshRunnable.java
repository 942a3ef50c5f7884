/*
 * When run, sets the editor's undo layer as the view's base layer and then requests a garbage
 * collection with System.gc().
 */
package com.tencent.ttpic.module.editor.regionselect;

import com.tencent.view.PreviewImage;

class RefreshRunnable implements Runnable {

    final RegionSelectController controller;

    RefreshRunnable(RegionSelectController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        PreviewImage source = controller.editor.getUndoLayer();
        controller.view.setBaseLayer(source, true);
        System.gc();
    }
}
