/*
 * Runnable posted by changeItemAsync that, on the manager's worker thread, clears the rotation and
 * offsets of each item. It then reruns updateAll with fromIndex and toIndex as width and height,
 * and reports onCollageChangeFinish.
 */
package com.tencent.ttpic.module.collage;

class ChangeTask implements Runnable {
    final CollageManager owner;
    final CollageData collage;
    final int fromIndex;
    final int toIndex;
    final CollageListener listener;

    ChangeTask(CollageManager owner, CollageData collage, int fromIndex, int toIndex, CollageListener listener) {
        this.owner = owner;
        this.collage = collage;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
        this.listener = listener;
    }

    @Override
    public void run() {
        for (int i = 0; i < collage.items.size(); i++) {
            collage.items.get(i).rotation = 0;
            // Items whose offsets were non-zero are re-decoded in this thread before updateAll
            // runs. Items already at zero offsets are left alone.
            owner.resizeItem(collage, i, 0, 0, true, null);
        }
        owner.updateAll(collage, fromIndex, toIndex);
        if (listener != null) {
            listener.onCollageChangeFinish();
        }
    }
}
