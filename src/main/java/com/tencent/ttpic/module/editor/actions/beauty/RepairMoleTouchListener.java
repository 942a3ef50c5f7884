/*
 * Handles paint-view touches for mole repair. A press goes to the photo view and a move shows the
 * preview at the finger. onCancel repairs at the single point where the touch ended, not along a
 * path, then re-renders and notifies the callback.
 */
package com.tencent.ttpic.module.editor.actions.beauty;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.garbelix.face.ManuFaceAlgo;
import com.tencent.ttpic.module.editor.actions.TouchEventListener;

class RepairMoleTouchListener implements TouchEventListener {

    final RepairMoleAction action;

    RepairMoleTouchListener(RepairMoleAction action) {
        this.action = action;
    }


    @Override
    public void onStart() {
        action.detachPreview();
    }

    @Override
    public boolean onDown(MotionEvent event) {
        if (action.photoView != null) {
            return action.photoView.handleTouch(event);
        }
        return false;
    }

    @Override
    public void onMove(MotionEvent event) {
        action.attachPreview();
        // Preview coordinates are relative to its layout margins.
        action.previewView.updateTouchPoint(event.getX() - action.previewParams.leftMargin, event.getY() - action.previewParams.topMargin);
        action.moveTo(event.getX(), event.getY(), true);
    }

    @Override
    public boolean onUp(MotionEvent event) {
        return action.onTouchEvent(event);
    }

    @Override
    public void onCancel(MotionEvent event) {
        action.detachPreview();

        PointF point = new PointF();
        // The screen position is mapped into photo coordinates for the native call.
        action.mapToPhoto(event.getX(), event.getY(), point);
        if (action.faceHandle != 0) {
            // The radius is brushWidth times the scale, so 16 at scale 1.5 gives 24; with a zero
            // handle nothing is repaired or rendered.
            ManuFaceAlgo.nativeRepairMoleTouchEnd(action.faceHandle, (int) point.x, (int) point.y, (int) (action.brushWidth * action.getScale()));
            action.renderState.setImage(action.image);
            action.applyRender(action.renderState, true, true);
            if (action.callback != null) {
                action.callback.onUpdate();
            }
        }
    }
}
