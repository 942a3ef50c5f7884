/*
 * Redraws the result and preview on the render thread with filter 0 and no material params, after
 * preparing the thread. The old bitmaps are recycled and replaced, and the listener is called, all
 * under the manager's lock; busy is cleared once the lock is released.
 */
package com.tencent.ttpic.module.lazysnap;

import com.tencent.view.RenderThread;

class RefreshTask implements Runnable {
    final LazySnapManager owner;

    RefreshTask(LazySnapManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        RenderThread.getInstance().prepare();
        synchronized (this.owner) {
            if (this.owner.resultBitmap != null) {
                this.owner.resultBitmap.recycle();
            }

            this.owner.resultBitmap = this.owner.renderBitmap(0, 1.0F, null, null);
            if (this.owner.previewBitmap != null) {
                this.owner.previewBitmap.recycle();
            }

            this.owner.previewBitmap = this.owner.renderMask(0, 1.0F, null, null);
            if (this.owner.callback != null) {
                this.owner.callback.onResult(this.owner.resultBitmap, this.owner.previewBitmap);
            }
        }

        System.gc();
        this.owner.busy = false;
    }
}
