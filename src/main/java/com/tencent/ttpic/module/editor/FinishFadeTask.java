/*
 * Runnable that releases the fade task's finalPhoto when run, and does nothing when it is null.
 */
package com.tencent.ttpic.module.editor;

class FinishFadeTask implements Runnable {
    final PhotoFadeTask task;

    FinishFadeTask(PhotoFadeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.finalPhoto != null) {
            task.finalPhoto.release();
        }
    }
}
