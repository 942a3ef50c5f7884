package com.tencent.ttpic.module.editor;

/**
 * Sets one fade-in alpha level on the render queue.
 */
class FadeInStep implements Runnable {
    final int alpha;
    final PhotoFadeTask task;

    FadeInStep(PhotoFadeTask task, int newAlpha) {
        this.task = task;
        alpha = newAlpha;
    }

    @Override
    public void run() {
        task.animator.photoView.setPhotoAlpha(alpha);
    }
}
