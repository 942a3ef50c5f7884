/*
 * Runs one crop action at a time over the photo. Each ratio button first cancels any running crop,
 * then attaches a new crop action, shows the editor's crop view and runs the action. Apply passes
 * the action's crop rectangle to the photo view's reveal and stops the action, while cancel calls
 * the history's undo. Both end in close, which hides the crop view and drops the action. Hiding
 * the panel cancels first, so a crop survives only through apply, and a non-null action is what
 * marks the panel as editing.
 */
package com.tencent.ttpic.module.editor.panel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.ttpic.R;
import com.tencent.ttpic.common.view.HorizontalButtonView;
import com.tencent.ttpic.module.editor.HistoryManager;
import com.tencent.ttpic.module.editor.PhotoEditor;
import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.module.editor.actions.BaseCropAction;
import com.tencent.ttpic.module.editor.actions.Crop11Action;
import com.tencent.ttpic.module.editor.actions.CropCustomAction;

/**
 * Crops the photo to a frame, square, free or 3:4, dragged over it. Apply cuts the photo, which is
 * then revealed from the frame; cancel, or leaving the panel, leaves it as it was.
 */
public class CropPanel extends EditorPanel {

    /**
     * The running crop, or null when none runs; apply and cancel do nothing while it is null.
     */
    private BaseCropAction action;

    public CropPanel(PhotoEditor editor, PhotoView photoView, HorizontalButtonView buttonBar,
            ViewGroup actionsContainer, FrameLayout topMask, HistoryManager history) {
        super(editor, photoView, buttonBar, actionsContainer, topMask, history, R.string.editor_crop);
    }

    @Override
    protected void buildActions(LinearLayout actions) {
        super.buildActions(actions);
        LinearLayout row = addRow(actions);
        addButton(row, R.id.crop_11, R.string.crop_11, v -> start(new Crop11Action()));
        // The free button passes a ratio of 0, and the 3:4 button passes 3f / 4, that is 0.75.
        addButton(row, R.id.crop_free, R.string.crop_free, v -> startCustom(0));
        addButton(row, R.id.crop_34, R.string.crop_34, v -> startCustom(3f / 4));
        addButton(row, R.id.crop_apply, R.string.rotate_apply, v -> applyCrop());
        addButton(row, R.id.crop_cancel, R.string.crop_cancel, v -> cancel());
    }

    private void startCustom(float ratio) {
        CropCustomAction custom = new CropCustomAction();
        custom.setAspectRatio(ratio);
        start(custom);
    }

    private void start(BaseCropAction crop) {
        // Cancelling first keeps at most one crop live, so tapping a second ratio undoes the one
        // before instead of leaving both attached.
        cancel();
        action = attach(crop);
        editor.getCropView().setVisibility(View.VISIBLE);
        action.run();
    }

    private void applyCrop() {
        if (action != null) {
            // The rectangle is read here, before stop and close drop the action.
            photoView.revealNext(action.getCropRect());
            action.stop();
            close();
        }
    }

    /** Takes the crop's entry out of the history, not to be redone. */
    private void cancel() {
        if (action != null) {
            history.undo(false, null);
            close();
        }
    }

    private void close() {
        editor.getCropView().setVisibility(View.GONE);
        action = null;
    }

    @Override
    public void hide() {
        // Leaving the panel without apply discards the crop before the action area is removed.
        cancel();
        super.hide();
    }

    @Override
    public boolean isEditing() {
        return action != null;
    }
}
