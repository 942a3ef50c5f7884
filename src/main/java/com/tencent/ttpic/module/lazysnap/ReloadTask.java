/*
 * Reapplies the manager's selected material through refreshResult, then clears busy.
 */
package com.tencent.ttpic.module.lazysnap;

class ReloadTask implements Runnable {
    final LazySnapManager owner;

    ReloadTask(LazySnapManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.refreshResult(this.owner.selectedParam);
        this.owner.busy = false;
    }
}
