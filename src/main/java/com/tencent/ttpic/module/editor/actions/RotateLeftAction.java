/*
 * Turns the photo by -90 degrees with a short preview animation. execute posts ten preview angles,
 * -9, -18 and so on down to -90, sleeping 10 ms between posts. It then finishes and commits a
 * RotationState of -90. Each rotateTo removes the previous task if it is still queued, so at most
 * one preview step waits.
 */
package com.tencent.ttpic.module.editor.actions;

import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.util.state.RotationState;

public class RotateLeftAction extends EditAction {

    private static final String TAG = RotateLeftAction.class.getSimpleName();
    private RotationState rotationState;
    private Runnable pendingTask;

    public RotateLeftAction() {
        recordable = false;
        actionName = "RotateLAction";
    }

    private void rotateTo(float angle) {
        PhotoView view = getPhotoView();
        if (pendingTask != null)
            view.removeTask(pendingTask);

        pendingTask = new RotateLeftTask(this, view, angle);
        view.postTask(pendingTask);
    }

    @Override
    public void execute() {
        rotationState = new RotationState();
        // i runs 0..9, so the angles are -(i+1)*9: -9 at the start and -90 on the last step, which
        // matches the committed degrees.
        for (int i = 0; i < 10; ++i) {
            rotateTo(-(i + 1) * 9);
            try {
                Thread.sleep(10);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
        finish();
        rotationState.setDegrees(-90);
        commit(rotationState, true, true);
    }

    @Override
    public void release() {

    }
}
