/*
 * Handles paint-view touches for the whitening brush. A press goes to the photo view, a move shows
 * the preview at the finger and extends the stroke, and a release copies the stroke path into the
 * preview. onCancel turns the finished stroke into a full-size mask bitmap and a clip rectangle
 * padded by the brush, then queues WhitenPouchTouchEndTask to apply the native effect.
 */
package com.tencent.ttpic.module.editor.actions.beauty;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.garbelix.face.MRect;
import com.tencent.ttpic.module.editor.actions.TouchEventListener;
import com.tencent.ttpic.util.paint.MaskData;

import java.util.List;

class WhitenPouchTouchListener implements TouchEventListener {

    final WhitenPouchAction action;

    WhitenPouchTouchListener(WhitenPouchAction action) {
        this.action = action;
    }


    @Override
    public void onStart() {
        action.detachPreview();
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Without a photo view the press is not consumed.
        if (action.photoView != null) {
            return action.photoView.handleTouch(event);
        }
        return false;
    }

    @Override
    public void onMove(MotionEvent event) {
        action.attachPreview();
        // Preview coordinates are relative to its layout margins, so the margins are subtracted.
        action.previewView.updateTouchPoint(event.getX() - action.previewParams.leftMargin, event.getY() - action.previewParams.topMargin);
        action.moveTo(event.getX(), event.getY(), true);
    }

    @Override
    public boolean onUp(MotionEvent event) {
        // The margins are passed negated to shift the stroke path into the preview's coordinate
        // space.
        action.previewView.updateTouchPath(action.paintView.getCurrentTempPath(), -action.previewParams.topMargin, -action.previewParams.leftMargin);
        return action.onTouchEvent(event);
    }

    @Override
    public void onCancel(MotionEvent event) {
        action.detachPreview();

        List<MaskData> path = action.paintView.getCurrentPath();
        // Every early exit clears the stroke so that nothing is left on the paint view.
        if (path == null || path.size() == 0) {
            action.paintView.clearPath();
            return;
        }

        // A zero native handle means the stroke cannot be applied.
        if (action.faceHandle == 0) {
            action.paintView.clearPath();
            return;
        }

        MaskData mask = null;
        Bitmap temp = null;
        try {
            // The mask is as large as the whole image; if allocation fails, the method returns
            // after clearing the stroke.
            temp = Bitmap.createBitmap(action.image.getWidth(), action.image.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            action.paintView.clearPath();
            return;
        }
        if (temp == null) {
            action.paintView.clearPath();
            return;
        }


        RectF rect = new RectF();
        // The stroke's bounding rectangle is mapped through the photo view's transform matrix
        // before it is clamped to the bitmap.
        action.photoView.getTransformMatrix().mapRect(rect, action.paintView.getMaxSelectedRect());

        // The rectangle is padded by half the brush width times the scale and clamped to the
        // bitmap. Example: width 36 at scale 2 pads by 36, so left 100 and right 500 on a 400 px
        // wide bitmap give x = 64 and w = 399 - 64 + 1 = 336; a negative width or height is
        // floored to 0.
        int x = (int) Math.max(0, rect.left - action.brushWidth / 2 * action.getScale());
        int y = (int) Math.max(0, rect.top - action.brushWidth / 2 * action.getScale());
        int w = (int) (Math.min(temp.getWidth() - 1, rect.right + action.brushWidth / 2 * action.getScale()) - x + 1);
        int h = (int) (Math.min(temp.getHeight() - 1, rect.bottom + action.brushWidth / 2 * action.getScale()) - y + 1);
        MRect selectRect = new MRect(x, y, Math.max(0, w), Math.max(0, h));

        // Only the first mask of the current path is drawn.
        mask = path.get(0);
        action.drawMask(temp, mask);
        // The stroke is cleared and onDone(true) is reported before the queued task does the
        // native work.
        action.paintView.clearPath();
        if (action.callback != null) {
            action.callback.onDone(true);
        }

        action.photoView.queueTask(new WhitenPouchTouchEndTask(this, temp, selectRect));
    }
}
