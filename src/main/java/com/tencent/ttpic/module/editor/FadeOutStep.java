package com.tencent.ttpic.module.editor;

/**
 * Sets one fade-out alpha level on the render queue.
 */
class FadeOutStep implements Runnable {
    final int alpha;
    final PhotoFadeTask task;

    FadeOutStep(PhotoFadeTask task, int newAlpha) {
        this.task = task;
        alpha = newAlpha;
    }

    @Override
    public void run() {
        task.animator.photoView.setPhotoAlpha(alpha);
    }
}
