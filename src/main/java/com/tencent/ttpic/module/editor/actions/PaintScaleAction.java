/*
 * Freehand drawing with a chosen color and stroke width on the editor's PaintScaleTouchView.
 * execute fetches the view, applies the listener, color and width, and commits an empty PathState
 * with both flags false, leaving the action open. The setters, undo, redo and clear reach the view
 * only after execute has set it. commitPath copies the view's current points into the same state
 * and commits with true, true.
 */
package com.tencent.ttpic.module.editor.actions;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

import com.tencent.ttpic.util.PathUtil;
import com.tencent.ttpic.util.state.PathState;

import java.util.List;

public class PaintScaleAction extends EditAction {

    private PathState pathState = new PathState();
    private PaintTouchListener listener;
    private PaintScaleTouchView paintView;
    private int color;
    private float strokeWidth;

    public PaintScaleAction(PaintTouchListener listener, int color,
                            float strokeWidth) {
        this.listener = listener;
        this.color = color;
        this.strokeWidth = strokeWidth;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void execute() {
        immediate = false;
        paintView = editor.getPaintScaleTouchView();
        // In compat mode the view draws with a software layer; setLayerType exists only from
        // Honeycomb on, hence the TargetApi mark.
        if (PathUtil.isCompatMode()) {
            paintView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        paintView.setListener(listener);
        paintView.setColor(color);
        paintView.setStrokeWidth(strokeWidth);
        paintView.invalidate();

        // Unlike commitPath, this commit passes false for both flags while the path is still
        // empty.
        commit(pathState, false, false);
        viewReady = true;
    }

    public void setStrokeWidth(float width) {
        if (paintView != null)
            paintView.setStrokeWidth(width);
    }

    public void setColor(int color) {
        // The current path is ended first, so the new color takes effect only after that break.
        if (paintView != null) {
            paintView.endPath();
            paintView.setColor(color);
        }
    }

    public void setSrcBitmap(Bitmap bitmap) {
        if (paintView != null) {
            paintView.setSrcBitmap(bitmap);
        }
    }

    @Override
    public void release() {
        if (paintView != null)
            paintView.setListener(null);
    }

    /**
     * A missing view and a null point list both count as empty.
     */
    public boolean isPathEmpty() {
        if (paintView == null || paintView.getCurrentPath() == null
                || paintView.getCurrentPath().size() == 0)
            return true;
        return false;
    }

    public boolean isRedoEmpty() {
        if (paintView == null || paintView.getRedoPathList() == null
                || paintView.getRedoPathList().size() == 0)
            return true;
        return false;
    }

    public void undo() {
        if (paintView != null)
            paintView.undo();
    }

    public void redo() {
        if (paintView != null)
            paintView.redo();
    }

    public void clear() {
        if (paintView != null)
            paintView.clearPaths();
    }

    public boolean commitPath() {
        // Returns false and commits nothing when there are no points; otherwise the points replace
        // those in pathState.
        List pathList = paintView.getCurrentPath();
        if (pathList == null || pathList.size() == 0)
            return false;
        pathState.setPoints(pathList);
        commit(pathState, true, true);
        return true;
    }
}
