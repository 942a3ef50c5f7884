/*
 * Runnable that sets the PhotoView's preview angle to the fixed value it was built with;
 * RotateLeftAction posts one per step and may remove it before it runs.
 */
package com.tencent.ttpic.module.editor.actions;

import com.tencent.ttpic.module.editor.PhotoView;

class RotateLeftTask implements Runnable {

    final RotateLeftAction owner;
    final PhotoView view;
    final float angle;

    RotateLeftTask(RotateLeftAction owner, PhotoView view, float angle) {
        this.owner = owner;
        this.view = view;
        this.angle = angle;
    }

    @Override
    public void run() {
        view.setPreviewAngle(angle);
    }
}
