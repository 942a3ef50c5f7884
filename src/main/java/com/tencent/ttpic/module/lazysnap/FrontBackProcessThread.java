package com.tencent.ttpic.module.lazysnap;

/**
 * The processor's worker: runs its queued tasks in order.
 */
class FrontBackProcessThread extends Thread {

    final FrontBackProcessor processor;

    FrontBackProcessThread(FrontBackProcessor processor, String name) {
        super(name);
        this.processor = processor;
    }

    @Override
    public void run() {
        processor.processTasks();
    }
}
