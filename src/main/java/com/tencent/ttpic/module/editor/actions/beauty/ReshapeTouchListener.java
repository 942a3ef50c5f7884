/*
 * Works directly on ReshapeAction's fields. touchPoint is the drag's start in view pixels; onDown
 * sets it, and onStart and a finished reshape clear it. onMove and onCancel do nothing while it is
 * null. The reshape itself happens in onCancel, which maps start and end into photo pixels, keeps
 * a snapshot, runs the native reshape and fades the snapshot.
 */
package com.tencent.ttpic.module.editor.actions.beauty;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.garbelix.face.ManuFaceAlgo;
import com.tencent.ttpic.module.editor.actions.TouchEventListener;

/**
 * Touch handling for ReshapeAction: the drag's start is kept on down, the magnifier shows the
 * drag's direction while the finger moves, and at the gesture's end the pixels are moved from the
 * start to the end; the photo as it was fades out over the new one.
 */
class ReshapeTouchListener implements TouchEventListener {

    final ReshapeAction action;

    ReshapeTouchListener(ReshapeAction action) {
        this.action = action;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Recorded before the photo view sees the event, so the start is kept even when the photo
        // view takes the touch.
        action.touchPoint = new PointF(event.getX(), event.getY());
        if (action.photoView != null) {
            return action.photoView.handleTouch(event);
        }
        return false;
    }

    @Override
    public void onStart() {
        action.detachPreview();
        // After onStart, moves and the final cancel are ignored until the next onDown.
        action.touchPoint = null;
    }

    @Override
    public void onMove(MotionEvent event) {
        if (action.touchPoint == null) {
            return;
        }
        action.attachPreview();
        // The magnifier is rotated to the angle of the vector from the drag's start to the finger.
        action.previewView.updateResRotate((int) action.computeAngle(event.getX() - action.touchPoint.x,
                event.getY() - action.touchPoint.y));
        // Offsets by the preview's margins to give the finger's position inside the preview.
        action.previewView.updateTouchPoint(event.getX() - action.previewParams.leftMargin,
                event.getY() - action.previewParams.topMargin);
        action.moveTo(event.getX(), event.getY(), true);
    }

    @Override
    public boolean onUp(MotionEvent event) {
        return action.onTouchEvent(event);
    }

    @Override
    public void onCancel(MotionEvent event) {
        action.detachPreview();
        action.paintView.clearPath();
        // Without a start point or a native handle, only the preview and path are cleared.
        if (action.touchPoint == null || action.faceHandle == 0) {
            return;
        }
        PointF from = new PointF();
        PointF to = new PointF();
        action.mapToPhoto(action.touchPoint.x, action.touchPoint.y, from);
        action.mapToPhoto(event.getX(), event.getY(), to);
        // Cleared before the work, so a second call for the same drag returns early.
        action.touchPoint = null;
        // A copy of the image before the reshape is shown in scaleView; it is the layer the fade
        // takes away.
        Bitmap before = Bitmap.createBitmap(action.image.getWidth(), action.image.getHeight(), Bitmap.Config.ARGB_8888);
        action.image.ToBitmap(before);
        action.scaleView.setImageBitmap(before);
        ManuFaceAlgo.nativeReshapeTouchEnd(action.faceHandle, (int) from.x, (int) from.y, (int) to.x, (int) to.y,
                (int) (action.brushWidth * action.getScale()));
        // The updated image is handed to renderState only after its region of interest is
        // refreshed.
        action.image.nativeUpdateROI();
        action.renderState.setImage(action.image);
        Animation fade = new AlphaAnimation(1, 0);
        fade.setDuration(300);
        fade.setAnimationListener(new ReshapeAnimationListener(this));
        action.scaleView.startAnimation(fade);
    }
}
