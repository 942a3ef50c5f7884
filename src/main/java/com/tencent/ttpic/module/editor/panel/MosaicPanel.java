/*
 * Runs one touch paint action on the paint touch view, with a brush that is a bitmap of the
 * current photo. Show and each successful apply start a new action with the panel's width and
 * fetch the history's latest bitmap as its brush. The width slider, undo, redo and clear go to the
 * live action and are followed by refresh, which enables undo and redo from the current path and
 * the redo state. Apply commits, then destroys the action and starts again, so the new brush is
 * fetched after the commit; hide destroys without committing. The panel is the action's touch
 * listener and refreshes when a touch is cancelled.
 */
package com.tencent.ttpic.module.editor.panel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.ttpic.R;
import com.tencent.ttpic.common.view.HorizontalButtonView;
import com.tencent.ttpic.module.editor.HistoryManager;
import com.tencent.ttpic.module.editor.PhotoEditor;
import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.module.editor.actions.TouchEventListener;
import com.tencent.ttpic.module.editor.actions.TouchPaintAction;

/**
 * Paints blocks of the photo itself over it; the strokes can be undone, redone and cleared until
 * apply lays them on the photo as one edit.
 */
public class MosaicPanel extends EditorPanel implements TouchEventListener {

    /**
     * Null while the panel is hidden; the control lambdas assume it is set.
     */
    private TouchPaintAction action;

    /**
     * Stroke width in pixels, kept across restarts and given to each new action in start.
     */
    private float width;

    public MosaicPanel(PhotoEditor editor, PhotoView photoView, HorizontalButtonView buttonBar,
            ViewGroup actionsContainer, FrameLayout topMask, HistoryManager history) {
        super(editor, photoView, buttonBar, actionsContainer, topMask, history, R.string.editor_mosaic);
    }

    @Override
    protected void buildActions(LinearLayout actions) {
        super.buildActions(actions);
        float density = editor.getResources().getDisplayMetrics().density;
        // Defaults to 20 dp, so at density 3 the stroke is 60 px.
        width = 20 * density;
        addSlider(actions, R.id.paint_width, 50, 20, value -> {
            // 0 is raised to 1, so the slider's 0 to 50 maps to 1 to 50 dp.
            width = Math.max(1, value) * density;
            action.setStrokeWidth(width);
        });
        LinearLayout edits = addRow(actions);
        addButton(edits, R.id.paint_undo, R.string.editor_undo, v -> {
            action.undo();
            refresh();
        });
        addButton(edits, R.id.paint_redo, R.string.editor_redo, v -> {
            action.redo();
            refresh();
        });
        addButton(edits, R.id.paint_clear, R.string.paint_clear, v -> {
            action.clearPaths();
            refresh();
        });
        addButton(edits, R.id.paint_apply, R.string.rotate_apply, v -> apply());
    }

    /** The brush is the photo as it is now. */
    private void start() {
        // Held in a final local so the brush, which arrives later, goes to the action that asked
        // for it.
        final TouchPaintAction started = attach(new TouchPaintAction(this));
        action = started;
        action.run();
        // Each new action gets the remembered width.
        action.setStrokeWidth(width);
        history.getBitmap(bitmap -> {
            // A null answer leaves the action without a brush.
            if (bitmap != null) {
                started.setBrushBitmap(bitmap);
            }
        });
        refresh();
    }

    private void refresh() {
        // Undo follows the current path only.
        actionView.findViewById(R.id.paint_undo).setEnabled(!action.isCurrentPathEmpty());
        actionView.findViewById(R.id.paint_redo).setEnabled(!action.isRedoEmpty());
    }

    /** The strokes go into the history; painting starts again with the photo they made. */
    private void apply() {
        // A failed commit keeps the strokes and the action.
        if (action.commitPath()) {
            action.destroy();
            start();
        }
    }

    @Override
    public void show() {
        // super.show builds the controls, setting width and the buttons before start uses them.
        super.show();
        editor.getPaintTouchView().setVisibility(View.VISIBLE);
        start();
    }

    @Override
    public void hide() {
        if (action != null) {
            action.destroy();
            editor.getPaintTouchView().setVisibility(View.GONE);
            action = null;
        }
        super.hide();
    }

    @Override
    public boolean isEditing() {
        // Only an unsaved current path counts as editing.
        return action != null && !action.isCurrentPathEmpty();
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onMove(MotionEvent event) {
    }

    @Override
    public boolean onUp(MotionEvent event) {
        return true;
    }

    @Override
    public void onCancel(MotionEvent event) {
        // A cancelled touch refreshes the undo and redo buttons.
        refresh();
    }
}
