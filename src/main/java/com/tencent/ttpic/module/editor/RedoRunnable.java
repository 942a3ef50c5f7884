/*
 * Performs one redo by moving the newest redo command back onto the undo stack, clearing popped,
 * notifying listeners and refreshing the preview. The callback always finishes with true.
 */
package com.tencent.ttpic.module.editor;

class RedoRunnable implements Runnable {

    final HistoryManager owner;

    final DoneCallback callback;

    RedoRunnable(HistoryManager owner, DoneCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (!owner.redoStack.empty()) {
            owner.undoStack.push(owner.redoStack.pop());
            owner.popped = false;
            owner.notifyStateChanged();
            owner.refreshPreview(true);
        }
        owner.finish(callback, true);
    }
}
