/*
 * Shared base for actions that draw on a PaintTouchView. Subclasses set paintView in execute, and
 * every method here does nothing while it is null. The emptiness checks also report true in that
 * case, and they treat a null list like an empty one. release only detaches the listener, while
 * destroy releases the view and drops the link.
 */
package com.tencent.ttpic.module.editor.actions;

public abstract class PaintTouchAction
        extends EditAction {

    protected PaintTouchView paintView;

    public void setStrokeWidth(float width) {
        if (paintView != null)
            paintView.setStrokeWidth(width);
    }

    @Override
    public void release() {
        if (paintView != null)
            paintView.setListener(null);
    }

    public boolean isCurrentPathEmpty() {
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

    public void clearPaths() {
        if (paintView != null)
            paintView.clearPaths();
    }

    public void destroy() {
        if (paintView != null) {
            paintView.release();
            paintView = null;
        }
    }
}
