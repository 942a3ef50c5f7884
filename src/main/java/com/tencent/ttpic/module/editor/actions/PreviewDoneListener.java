/*
 * Done callback installed by BasePaintAction.init. It repaints the preview only when the edit
 * changed something, then reports onResult(false) to the owner's callback if one is set.
 */
package com.tencent.ttpic.module.editor.actions;

import com.tencent.ttpic.module.editor.DoneCallback;

class PreviewDoneListener implements DoneCallback {

    final BasePaintAction owner;

    PreviewDoneListener(BasePaintAction owner) {
        this.owner = owner;
    }

    @Override
    public void onDone(boolean modified) {
        if (modified)
            owner.refreshPreview();
        if (owner.callback != null)
            owner.callback.onResult(false);
    }
}
