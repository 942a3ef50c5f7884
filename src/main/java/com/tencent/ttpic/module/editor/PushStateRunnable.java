/*
 * Records a new command on the undo stack, clears popped and notifies listeners; any redo history
 * is moved onto the discard stack.
 */
package com.tencent.ttpic.module.editor;

import com.tencent.ttpic.module.editor.command.EditCommand;

class PushStateRunnable implements Runnable {

    final HistoryManager owner;

    final EditCommand command;

    PushStateRunnable(HistoryManager owner, EditCommand command) {
        this.owner = owner;
        this.command = command;
    }

    @Override
    public void run() {
        // Only one command left by an earlier push is released per push; the rest stay on the
        // discard stack.
        if (!owner.discardStack.empty()) {
            owner.discardStack.pop().release();
        }
        while (!owner.redoStack.empty()) {
            owner.discardStack.push(owner.redoStack.pop());
        }
        owner.undoStack.push(command);
        owner.popped = false;
        owner.notifyStateChanged();
    }
}
