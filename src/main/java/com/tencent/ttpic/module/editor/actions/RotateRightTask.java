/*
 * Runnable that sets the PhotoView's preview angle to the fixed value it was built with;
 * RotateRightAction posts one per step and may remove it before it runs.
 */
package com.tencent.ttpic.module.editor.actions;

import com.tencent.ttpic.module.editor.PhotoView;

class RotateRightTask implements Runnable {

    final RotateRightAction owner;
    final PhotoView view;
    final float angle;

    RotateRightTask(RotateRightAction owner, PhotoView view, float angle) {
        this.owner = owner;
        this.view = view;
        this.angle = angle;
    }

    @Override
    public void run() {
        view.setPreviewAngle(angle);
    }
}
