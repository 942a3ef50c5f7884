/*
 * Shows the preview for the top of the undo stack, but only once that command reports it is ready.
 * With animation it shows either the current preview or a cached scaled snapshot of it. Without
 * animation it shows the current preview when the stack holds exactly one command, and otherwise a
 * cache slot derived from cacheIndex.
 */
package com.tencent.ttpic.module.editor;

import com.tencent.ttpic.util.state.EffectState;
import com.tencent.view.PreviewImage;

import java.util.HashMap;
import java.util.Map;

class ApplyStateRunnable implements Runnable {

    final HistoryManager owner;

    final boolean withAnimation;

    final boolean useSnapshot;

    ApplyStateRunnable(HistoryManager owner, boolean withAnimation, boolean useSnapshot) {
        this.owner = owner;
        this.withAnimation = withAnimation;
        this.useSnapshot = useSnapshot;
    }

    @Override
    public void run() {
        if (!owner.undoStack.isEmpty()) {
            if (owner.undoStack.get(owner.undoStack.size() - 1).isReady()) {
                int index = owner.cacheIndex(owner.undoStack.size() - 1);
                if (withAnimation) {
                    if (!useSnapshot) {
                        owner.photoView.setPreview(owner.currentPreview, owner.animate);
                    } else {
                        // The scaled snapshot is built once and reused until UndoRunnable or
                        // ClearCacheRunnable recycles it and sets it to null.
                        if (owner.scaledPreview == null) {
                            EffectState effect = new EffectState(125);
                            owner.scaledPreview = PreviewImage.copyOf(owner.currentPreview);
                            Map<String, Object> params = new HashMap<>();
                            // The effect reads its scale from the "scalefact" key, here 0.9.
                            params.put("scalefact", 0.9f);
                            effect.setParams(params);
                            effect.render(owner.currentPreview,
                                    owner.scaledPreview);
                            params.clear();
                        }
                        owner.photoView.setPreview(owner.scaledPreview, owner.animate);
                    }
                } else {
                    // index ^ 1 flips the lowest bit, so slot 0 pairs with 1 and 1 pairs with 0.
                    owner.photoView.setPreview(
                            (owner.undoStack.size() - 1 == 0) ? owner.currentPreview : owner.previewCache[index ^ 1],
                            true);
                }
            }

        }
    }
}
