/*
 * Routes paint-view touches for the light-eye brush through the shared BeautyPanel. A press goes
 * to the photo view, a move shows the preview at the finger and extends the stroke, and a release
 * copies the stroke path into the preview. onCancel turns the finished stroke into a full-size
 * mask bitmap and a padded clip rectangle, then queues LightEyeTouchEndTask to apply the native
 * effect. All state lives in the panel.
 */
package com.tencent.ttpic.module.editor.actions.beauty;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.garbelix.face.MRect;
import com.tencent.ttpic.module.editor.actions.TouchEventListener;
import com.tencent.ttpic.util.paint.MaskData;

import java.util.List;

class LightEyeTouchListener implements TouchEventListener {

    final BeautyPanel panel;

    LightEyeTouchListener(BeautyPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onStart() {
        panel.detachPreview();
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Without a photo view the press is not consumed.
        if (panel.photoView != null) {
            return panel.photoView.handleTouch(event);
        }
        return false;
    }

    @Override
    public void onMove(MotionEvent event) {
        panel.attachPreview();
        // Preview coordinates are relative to the preview's layout margins, so the margins are
        // subtracted from the screen position.
        panel.previewView.updateTouchPoint(event.getX() - panel.previewParams.leftMargin, event.getY() - panel.previewParams.topMargin);
        panel.moveTo(event.getX(), event.getY(), true);
    }

    @Override
    public boolean onUp(MotionEvent event) {
        // The margins are passed negated so the stroke path is shifted into the preview's
        // coordinate space.
        panel.previewView.updateTouchPath(panel.paintView.getCurrentTempPath(), -panel.previewParams.topMargin, -panel.previewParams.leftMargin);
        return panel.onTouchEvent(event);
    }

    @Override
    public void onCancel(MotionEvent event) {
        panel.detachPreview();

        List<MaskData> path = panel.paintView.getCurrentPath();
        // Every early exit below clears the stroke, so an empty or failed stroke is not left on
        // the paint view.
        if (path == null || path.size() == 0) {
            panel.paintView.clearPath();
            return;
        }

        // A zero native handle means the stroke cannot be applied.
        if (panel.faceHandle == 0) {
            panel.paintView.clearPath();
            return;
        }

        // Only the first mask of the current path is drawn into the bitmap.
        MaskData mask = path.get(0);
        RectF rect = new RectF();
        // The stroke's bounding rectangle is mapped through the photo view's transform matrix, and
        // the result is then clamped against the bitmap's size.
        panel.photoView.getTransformMatrix().mapRect(rect, panel.paintView.getMaxSelectedRect());

        Bitmap temp = null;
        try {
            // The bitmap is as large as the whole image; if allocation fails, the method returns
            // after clearing the stroke.
            temp = Bitmap.createBitmap(panel.image.getWidth(), panel.image.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            panel.paintView.clearPath();
            return;
        }

        if (temp == null) {
            panel.paintView.clearPath();
            return;
        }


        panel.drawMask(temp, mask);

        // The rectangle is padded by half the brush width times the scale and clamped to the
        // bitmap. Example: brushWidth 40 at scale 2 pads by 40, so left 100 and right 500 on a 400
        // px wide bitmap give x = 60 and w = min(399, 540) - 60 + 1 = 340.
        int x = (int) Math.max(0, rect.left - panel.brushWidth / 2 * panel.getScale());
        int y = (int) Math.max(0, rect.top - panel.brushWidth / 2 * panel.getScale());
        int w = (int) (Math.min(temp.getWidth() - 1, rect.right + panel.brushWidth / 2 * panel.getScale()) - x + 1);
        int h = (int) (Math.min(temp.getHeight() - 1, rect.bottom + panel.brushWidth / 2 * panel.getScale()) - y + 1);
        // Width and height are floored at zero in case the mapped rectangle lies outside the
        // bitmap.
        MRect selectRect = new MRect(x, y, Math.max(0, w), Math.max(0, h));

        // The stroke is cleared and onDone(true) is reported before the native work runs, because
        // that work happens later on the photo view's task queue.
        panel.paintView.clearPath();
        if (panel.callback != null) {
            panel.callback.onDone(true);
        }

        panel.photoView.queueTask(new LightEyeTouchEndTask(this, temp, selectRect));
    }
}
