/*
 * Runnable holding one animation frame: when run, it sets the photo with the stored update flag if
 * a photo was given, then applies the clip rect.
 */
package com.tencent.ttpic.module.editor;

import android.graphics.RectF;

import com.tencent.view.Photo;

class ApplyPhotoTask implements Runnable {
    final Photo photo;
    final RectF rect;
    final boolean fullUpdate;
    final PhotoAnimator animator;

    ApplyPhotoTask(PhotoAnimator animator, Photo p, boolean update, RectF r) {
        this.animator = animator;
        photo = p;
        fullUpdate = update;
        rect = r;
    }

    @Override
    public void run() {
        // A null photo skips setPhoto, so the frame only moves the clip.
        if (photo != null) {
            animator.photoView.setPhoto(photo, fullUpdate);
        }
        animator.photoView.setClipRect(rect);
    }
}
