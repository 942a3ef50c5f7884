/*
 * When the newest command is ready, discards the scaled snapshot and shows that command's cache
 * slot without animation.
 */
package com.tencent.ttpic.module.editor;

class UndoRunnable implements Runnable {

    final HistoryManager owner;

    UndoRunnable(HistoryManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.undoStack.isEmpty()) {
            if (owner.undoStack.get(owner.undoStack.size() - 1).isReady()) {
                // Clearing scaledPreview makes ApplyStateRunnable build a new snapshot the next
                // time it needs one.
                if (owner.scaledPreview != null) {
                    owner.scaledPreview.recycle();
                }
                owner.scaledPreview = null;
                int index = owner.cacheIndex(owner.undoStack.size() - 1);
                owner.photoView.setPreview(owner.previewCache[index], false);
            }

        }
    }
}
