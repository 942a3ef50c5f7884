/*
 * Reports the manager's undo and redo availability to its stack listener, reading both when it
 * runs rather than when it was posted.
 */
package com.tencent.ttpic.module.editor;

class StackChangedRunnable implements Runnable {

    final HistoryManager owner;

    StackChangedRunnable(HistoryManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.stackListener.onStackChanged(owner.canUndo(), owner.canRedo());
    }
}
