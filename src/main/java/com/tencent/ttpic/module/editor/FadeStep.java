package com.tencent.ttpic.module.editor;

/**
 * Sets one fade alpha level on the render queue.
 */
class FadeStep implements Runnable {
    final int alpha;
    final PhotoFadeTask task;

    FadeStep(PhotoFadeTask task, int newAlpha) {
        this.task = task;
        alpha = newAlpha;
    }

    @Override
    public void run() {
        task.animator.photoView.setPhotoAlpha(alpha);
    }
}
