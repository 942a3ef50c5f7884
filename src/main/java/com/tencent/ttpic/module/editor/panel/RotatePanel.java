/*
 * Quarter-turn buttons each attach a new action and run it on a thread of its own. Free rotate
 * attaches one RotateViewAction, kept in freeRotate, runs it, and then gives it the history's
 * bitmap when that arrives. Apply calls applyMatrix and then closes the session. hide closes it
 * without applying. freeRotate being non-null marks an open session: it blocks a second open,
 * gates apply, and is what isEditing reports.
 */
package com.tencent.ttpic.module.editor.panel;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.ttpic.R;
import com.tencent.ttpic.common.view.HorizontalButtonView;
import com.tencent.ttpic.module.editor.HistoryManager;
import com.tencent.ttpic.module.editor.PhotoEditor;
import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.module.editor.actions.EditAction;
import com.tencent.ttpic.module.editor.actions.RotateLeftAction;
import com.tencent.ttpic.module.editor.actions.RotateRightAction;
import com.tencent.ttpic.module.editor.actions.RotateViewAction;

/**
 * Turns the photo a quarter left or right, or freely with a handle: free rotate shows the photo
 * over its dimmed frame until it is applied.
 */
public class RotatePanel extends EditorPanel {

    /**
     * Non-null only between openFreeRotate and closeFreeRotate.
     */
    private RotateViewAction freeRotate;

    public RotatePanel(PhotoEditor editor, PhotoView photoView, HorizontalButtonView buttonBar,
            ViewGroup actionsContainer, FrameLayout topMask, HistoryManager history) {
        super(editor, photoView, buttonBar, actionsContainer, topMask, history, R.string.editor_rotate);
    }

    @Override
    protected void buildActions(LinearLayout actions) {
        super.buildActions(actions);
        addButton(actions, R.id.rotate_left, R.string.rotate_left, v -> start(new RotateLeftAction()));
        addButton(actions, R.id.rotate_right, R.string.rotate_right, v -> start(new RotateRightAction()));
        addButton(actions, R.id.rotate_free, R.string.rotate_free, v -> openFreeRotate());
        addButton(actions, R.id.rotate_apply, R.string.rotate_apply, v -> applyFreeRotate());
    }

    /** The quarter turns animate on their own thread. */
    private void start(EditAction action) {
        // attach(action) is evaluated here on the calling thread when the method reference is
        // built; only run executes on the new thread.
        new Thread(attach(action)::run).start();
    }

    private void openFreeRotate() {
        // A second tap while free rotate is open is ignored, so a second action is never stacked
        // over the first.
        if (freeRotate != null) {
            return;
        }
        freeRotate = attach(new RotateViewAction());
        freeRotate.run();
        // The bitmap comes back through a callback, possibly after the session was applied or
        // hidden; the null check on freeRotate keeps a closed session from being handed it.
        history.getBitmap(bitmap -> {
            if (bitmap != null && freeRotate != null) {
                freeRotate.setBitmap(bitmap);
            }
        });
    }

    private void applyFreeRotate() {
        if (freeRotate != null) {
            freeRotate.applyMatrix();
            closeFreeRotate();
        }
    }

    private void closeFreeRotate() {
        // Callers check freeRotate first, since this dereferences it. Every view in topMask is
        // removed, and nulling the field ends the session.
        freeRotate.clearImages();
        topMask.removeAllViews();
        freeRotate = null;
    }

    @Override
    public void hide() {
        // Leaving the panel closes free rotate without calling applyMatrix.
        if (freeRotate != null) {
            closeFreeRotate();
        }
        super.hide();
    }

    @Override
    public boolean isEditing() {
        return freeRotate != null;
    }
}
