package com.tencent.ttpic.module.lazysnap;

/**
 * Clears, keeps or brings back the selection, as FrontBackProcessor.reset asked.
 */
class ResetTask implements Runnable {

    final FrontBackProcessor processor;

    final boolean apply;

    final boolean restore;

    ResetTask(FrontBackProcessor processor, boolean apply, boolean restore) {
        this.processor = processor;
        this.apply = apply;
        this.restore = restore;
    }

    @Override
    public void run() {
        processor.applyReset(apply, restore);
    }
}
