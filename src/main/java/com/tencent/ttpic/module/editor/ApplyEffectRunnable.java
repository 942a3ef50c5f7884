/*
 * Applies effect parameters to the newest command on the shared undo stack, optionally refreshes
 * the preview while the applying flag is raised, and tells stack listeners. When a callback is
 * given, it posts the outcome back through the photo view, with handled true only if there was a
 * command to apply to.
 */
package com.tencent.ttpic.module.editor;

import com.tencent.ttpic.module.editor.command.EditCommand;
import com.tencent.ttpic.util.effect.EffectParams;

class ApplyEffectRunnable implements Runnable {

    final HistoryManager owner;

    final EffectParams params;

    final boolean keepHistory;

    final boolean notifyOnly;

    final DoneCallback callback;

    ApplyEffectRunnable(HistoryManager owner, EffectParams params, boolean keepHistory,
                        boolean notifyOnly, DoneCallback callback) {
        this.owner = owner;
        this.params = params;
        this.keepHistory = keepHistory;
        this.notifyOnly = notifyOnly;
        this.callback = callback;
    }

    @Override
    public void run() {
        // An empty undo stack skips the whole apply step but still reports false to the callback.
        boolean handled = owner.undoStack.size() != 0;
        if (handled) {
            EditCommand command = owner.undoStack.get(owner.undoStack.size() - 1);
            command.apply(params);
            owner.applying = true;
            if (keepHistory) {
                owner.refreshPreview(notifyOnly);
            }

            owner.applying = false;
            owner.notifyStateChanged();
        }
        if (callback != null) {
            owner.photoView.post(new ApplyEffectResultRunnable(this, handled));
        }
    }
}
