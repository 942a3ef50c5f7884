/*
 * Performs one undo: pops the newest command, keeps it for redo or releases it, reverts it, and
 * rebuilds the preview cache. The callback is finished with true even when the undo stack was
 * empty.
 */
package com.tencent.ttpic.module.editor;

import com.tencent.ttpic.module.editor.command.EditCommand;

class PopStateRunnable implements Runnable {

    final HistoryManager owner;

    final boolean recordRedo;

    final DoneCallback callback;

    PopStateRunnable(HistoryManager owner, boolean recordRedo, DoneCallback callback) {
        this.owner = owner;
        this.recordRedo = recordRedo;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (!owner.undoStack.empty()) {
            EditCommand command = owner.undoStack.pop();
            // Without recordRedo the popped command cannot be redone, so it is released.
            if (recordRedo) {
                owner.redoStack.push(command);
            } else {
                command.release();
            }
            command.undo();
            owner.notifyStateChanged();
            // PreviewBitmapRunnable reads this flag to decide how far below the stack top its
            // preview lies.
            owner.popped = true;
            owner.updatePreviewCache();
        }
        owner.finish(callback, true);
    }
}
