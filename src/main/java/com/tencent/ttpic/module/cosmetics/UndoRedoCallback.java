package com.tencent.ttpic.module.cosmetics;

/**
 * Tells the screen's undo/redo bar, on the UI thread, whether there is a step to undo and one to
 * redo.
 */
class UndoRedoCallback {

    final CosmeticsEditor host;

    UndoRedoCallback(CosmeticsEditor host) {
        this.host = host;
    }

    void onStackChanged(boolean canUndo, boolean canRedo) {
        host.handler.post(new UndoRedoStateTask(this, canUndo, canRedo));
    }
}
