/*
 * Re-prepares and reloads the collage's elements from its cached layout without re-parsing or
 * re-sorting the items, then reports onCollageRefreshFinish.
 */
package com.tencent.ttpic.module.collage;

class RefreshTask implements Runnable {
    final CollageManager owner;
    final CollageData collage;
    final CollageListener listener;

    RefreshTask(CollageManager owner, CollageData collage, CollageListener listener) {
        this.owner = owner;
        this.collage = collage;
        this.listener = listener;
    }

    @Override
    public void run() {
        owner.updateLayout(collage);
        owner.updateLocked(collage);
        if (listener != null) {
            listener.onCollageRefreshFinish();
        }
    }
}
