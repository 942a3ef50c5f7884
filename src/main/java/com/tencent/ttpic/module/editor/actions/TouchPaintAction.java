/*
 * Brush drawing on the editor's PaintTouchView. execute takes the view, sets the listener and
 * commits an empty PathState with both flags false, leaving the action open. commitPath copies the
 * view's current points into that state and commits with true, true. It returns false without
 * committing when the view is missing or holds no points.
 */
package com.tencent.ttpic.module.editor.actions;

import android.graphics.Bitmap;

import com.tencent.ttpic.util.state.PathState;

import java.util.List;

public class TouchPaintAction
        extends PaintTouchAction {

    private PathState pathState = new PathState();
    private TouchEventListener listener;

    public TouchPaintAction(TouchEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void execute() {
        immediate = false;
        paintView = editor.getPaintTouchView();
        paintView.setListener(listener);
        paintView.invalidate();

        commit(pathState, false, false);
        viewReady = true;
    }

    public void setBrushBitmap(Bitmap bmp) {
        if (paintView != null) {
            // The brush bitmap is always passed with the fixed scale 0.05.
            float xScale = 0.05f;
            paintView.setBrushBitmap(bmp, xScale);
        }
    }

    public boolean commitPath() {
        List pathList;
        if (paintView == null
                || (pathList = paintView.getCurrentPath()) == null
                || (pathList.size() == 0))
            return false;
        pathState.setPoints(pathList);
        commit(pathState, true, true);
        return true;
    }

    /**
     * Calls the view's resetPaths, not the clearPaths used by the base class.
     */
    public void clearPaths2() {
        if (paintView != null) {
            paintView.resetPaths();
        }
    }

}
