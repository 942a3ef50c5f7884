/*
 * On each pinch step the focus is turned into image coordinates with the old scale, and the scale
 * is multiplied by the pinch factor, capped at pinchScale. The centre is then moved so that the
 * same image point sits under the focus, and the view jumps straight to the new box. When the
 * pinch ends the viewport is clamped and touching is cleared.
 */
package com.tencent.ttpic.module.editor.regionselect;

import android.graphics.RectF;
import android.view.ScaleGestureDetector;

/**
 * Pinch zoom of the select view: the image point under the fingers' focus stays there, the scale
 * goes no higher than pinchScale, and the viewport is clamped when the pinch ends.
 */
class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

    final RegionSelectController controller;

    ScaleListener(RegionSelectController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // A scale of zero or less is refused, because onScale divides by it.
        return controller.editor != null && controller.viewport.scale > 0;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Viewport viewport = controller.viewport;
        RectF oldRect = controller.getNormalizedRect();
        float halfWidth = controller.view.getWidth() / 2f;
        float halfHeight = controller.view.getHeight() / 2f;
        // Example: a view 1000 wide, focus x 700, centerX 400, scale 2 gives focusX 400 + 200/2 =
        // 500. A factor of 1.5 makes the scale 3, so centerX = round(500 − 200/3) = 433.
        float focusX = viewport.centerX + (detector.getFocusX() - halfWidth) / viewport.scale;
        float focusY = viewport.centerY + (detector.getFocusY() - halfHeight) / viewport.scale;
        viewport.scale = Math.min(controller.pinchScale, viewport.scale * detector.getScaleFactor());
        viewport.centerX = Math.round(focusX - (detector.getFocusX() - halfWidth) / viewport.scale);
        viewport.centerY = Math.round(focusY - (detector.getFocusY() - halfHeight) / viewport.scale);
        // oldRect was taken before the change; a zero duration makes it an instant jump.
        controller.view.animateViewport(oldRect, controller.getNormalizedRect(), 0);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        controller.clampViewport();
        controller.touching = false;
    }
}
