package com.tencent.ttpic.module.editor;

import com.tencent.view.Photo;

/**
 * Fades alpha from 255 down to 135 and then from 127 up to 247, in steps of 10 every 10 ms, and
 * ends at full alpha. Clearing animating ends either loop early.
 */
class PhotoFadeTask implements Runnable {
    Photo finalPhoto;
    final PhotoAnimator animator;

    private Photo animationPhoto;

    PhotoFadeTask(PhotoAnimator animator) {
        this.animator = animator;
    }

    /** The photo to fade from, released at the end, and the one to fade into. */
    void setPhotos(Photo from, Photo to) {
        finalPhoto = from;
        animationPhoto = to;
    }

    @Override
    public void run() {
        int i;
        animator.animating = true;
        for (i = 255; i >= 127 && animator.animating; i -= 10) {
            animator.photoView.queueEvent(new FadeStep(this, i));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        animator.photoView.setAnimationPhoto(animationPhoto);
        for (i = 127; i < 255 && animator.animating; i += 10) {
            animator.photoView.queueEvent(new FadeStep(this, i));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
        animator.photoView.queueEvent(new FadeStep(this, 255));
        animator.photoView.setAnimationPhoto(null);
        if (finalPhoto != null) {
            // The release is queued so it runs after the queued fade steps.
            animator.photoView.queueEvent(new FinishFadeTask(this));
        }
        animator.animating = false;
    }
}
