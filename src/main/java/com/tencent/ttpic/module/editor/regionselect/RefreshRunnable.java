package com.tencent.ttpic.module.editor.regionselect;

import com.tencent.view.PreviewImage;

/**
 * Resets the view's base layer to the editor's undo layer. It reads controller fields directly, so
 * the editor must be set when it runs.
 */
class RefreshRunnable implements Runnable {

    final RegionSelectController view;

    RefreshRunnable(RegionSelectController view) {
        this.view = view;
    }

    @Override
    public void run() {
        PreviewImage source = this.view.editor.getUndoLayer();
        this.view.view.setBaseLayer(source, true);
        System.gc();
    }
}
