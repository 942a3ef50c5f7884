/*
 * On a background thread, moves a clip rect linearly from startRect to endRect in 20 steps, about
 * 10 ms apart, posting each step as a frame to the view. setTargets must be called first.
 */
package com.tencent.ttpic.module.editor;

import android.graphics.RectF;

import com.tencent.view.Photo;

class RectAnimTask implements Runnable {
    RectF endRect;
    private final int steps;
    final PhotoAnimator animator;
    Photo endPhoto;
    RectF startRect;

    RectAnimTask(PhotoAnimator animator) {
        this.animator = animator;
        steps = 20;
    }

    public void setTargets(RectF startrect, RectF endrect, Photo endphoto) {
        startRect = startrect;
        endRect = endrect;
        endPhoto = endphoto;
    }

    @Override
    public void run() {
        // Each edge gets its own per-step increment: a top moving from 0.25 to 0 changes by
        // -0.0125 per step.
        float stepsy1 = (endRect.top - startRect.top) / steps;
        float stepsy2 = (endRect.bottom - startRect.bottom) / steps;
        float stepsx1 = (endRect.left - startRect.left) / steps;
        float stepsx2 = (endRect.right - startRect.right) / steps;
        RectF currect = new RectF(startRect);
        for (int i = 0; i < steps; i++) {
            currect.top += stepsy1;
            currect.bottom += stepsy2;
            currect.left += stepsx1;
            currect.right += stepsx2;
            // Only the first frame carries endPhoto, set without a full update; later frames only
            // move the clip.
            if (i == 0) {
                animator.postAnimationFrame(currect, endPhoto, false);
            } else {
                animator.postAnimationFrame(currect, null, false);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // After the steps, the clip widens to the whole end photo mapped into the view, then a
        // full-update frame and AnimationEndTask are queued.
        RectF endrect = new RectF();
        animator.mapRectToPhoto(new RectF(0.0f, 0.0f, 1.0f, 1.0f), endrect, endPhoto);
        animator.photoView.setAnimationPhoto(null);
        animator.postAnimationFrame(endrect, endPhoto, true);
        animator.photoView.postRenderTask(new AnimationEndTask(this));
    }
}
