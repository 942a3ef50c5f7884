/*
 * Runnable that hides the reshape action's preview when run; ReshapeAction.setMode posts it to run
 * 500 ms after showing the preview.
 */
package com.tencent.ttpic.module.editor.actions.beauty;

class DetachTask implements Runnable {

    final ReshapeAction action;

    DetachTask(ReshapeAction action) {
        this.action = action;
    }


    @Override
    public void run() {
        action.detachPreview();
    }
}
