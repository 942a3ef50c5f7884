/*
 * Runnable that, when run, puts the rect animation's end photo on the view with a full update.
 */
package com.tencent.ttpic.module.editor;

class AnimationEndTask implements Runnable {
    final RectAnimTask task;

    AnimationEndTask(RectAnimTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.animator.photoView.setPhoto(task.endPhoto, true);
    }
}
