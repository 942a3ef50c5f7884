/*
 * Keeps one paint action over the editor's paint touch view. That action is created in show and
 * again after each successful apply, using the panel's remembered colour and width, so a restart
 * keeps the brush. Colour buttons and the width slider update both the fields and the live action.
 * Undo, redo and clear go to the action and are followed by refresh, which enables undo and redo
 * from the action's path and redo state. Apply commits the strokes and, only on success, releases
 * the action, clears the view's paths and starts a new one, while hide releases without
 * committing. The panel is its own touch listener and refreshes the buttons when a touch ends.
 */
package com.tencent.ttpic.module.editor.panel;

import android.graphics.Color;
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
import com.tencent.ttpic.module.editor.actions.PaintScaleAction;
import com.tencent.ttpic.module.editor.actions.PaintTouchListener;

/**
 * Doodles on the photo in a colour and a width; the strokes can be undone, redone and cleared
 * until apply lays them on the photo as one edit.
 */
public class DoodlePanel extends EditorPanel implements PaintTouchListener {

    /**
     * Parallel to COLOR_NAMES: index i gives a colour and its button label, so both arrays must
     * keep the same length and order.
     */
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.WHITE};

    private static final int[] COLOR_NAMES = {R.string.color_red, R.string.color_blue, R.string.color_green,
        R.string.color_white};

    /**
     * Null while the panel is hidden; the control listeners assume it is set.
     */
    private PaintScaleAction action;

    /**
     * Carried across restarts, so a colour chosen before apply still holds after it.
     */
    private int color = COLORS[0];

    /**
     * Stroke width in pixels, set in buildActions, which super.show runs before the first start
     * reads it.
     */
    private float width;

    public DoodlePanel(PhotoEditor editor, PhotoView photoView, HorizontalButtonView buttonBar,
            ViewGroup actionsContainer, FrameLayout topMask, HistoryManager history) {
        super(editor, photoView, buttonBar, actionsContainer, topMask, history, R.string.editor_doodle);
    }

    @Override
    protected void buildActions(LinearLayout actions) {
        super.buildActions(actions);
        float density = editor.getResources().getDisplayMetrics().density;
        // Defaults to 10 dp in pixels, so at density 2 the stroke is 20 px.
        width = 10 * density;
        LinearLayout colors = addRow(actions);
        colors.setId(R.id.doodle_colors);
        for (int i = 0; i < COLORS.length; i++) {
            // The colour is copied into a final local so each button's lambda keeps its own, since
            // i changes.
            final int chosen = COLORS[i];
            addButton(colors, View.NO_ID, COLOR_NAMES[i], v -> {
                color = chosen;
                action.setColor(chosen);
            });
        }
        addSlider(actions, R.id.paint_width, 50, 10, value -> {
            // The slider runs 0 to 50; 0 is lifted to 1, so at density 2 the narrowest stroke is 2
            // px and a value of 25 gives 50 px.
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
            action.clear();
            refresh();
        });
        addButton(edits, R.id.paint_apply, R.string.rotate_apply, v -> apply());
    }

    private void start() {
        // Passes this panel as the touch listener so onTouchEnd can refresh the buttons.
        action = attach(new PaintScaleAction(this, color, width));
        action.run();
        refresh();
    }

    private void refresh() {
        // Undo is enabled only while the action holds a path, and redo only while it holds redo
        // history; both actionView and action must be set.
        actionView.findViewById(R.id.paint_undo).setEnabled(!action.isPathEmpty());
        actionView.findViewById(R.id.paint_redo).setEnabled(!action.isRedoEmpty());
    }

    /** The strokes go into the history; the canvas starts again empty. */
    private void apply() {
        // A failed commit leaves the action and its strokes in place.
        if (action.commitPath()) {
            action.release();
            // The view's paths are cleared so the new action starts on an empty canvas.
            editor.getPaintScaleTouchView().clearPaths();
            start();
        }
    }

    @Override
    public void show() {
        // super.show builds the controls first, which sets width before start uses it and gives
        // refresh its buttons.
        super.show();
        editor.getPaintScaleTouchView().setVisibility(View.VISIBLE);
        start();
    }

    @Override
    public void hide() {
        if (action != null) {
            action.release();
            editor.getPaintScaleTouchView().clearPaths();
            editor.getPaintScaleTouchView().setVisibility(View.GONE);
            action = null;
        }
        super.hide();
    }

    @Override
    public boolean isEditing() {
        // Only unsaved strokes count as editing, so an empty canvas does not.
        return action != null && !action.isPathEmpty();
    }

    @Override
    public void onActionDown(MotionEvent event) {
    }

    @Override
    public boolean onActionMove(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onActionUp(MotionEvent event) {
        return true;
    }

    @Override
    public void onActionCancel(MotionEvent event) {
    }

    @Override
    public void onTouchEnd(MotionEvent event) {
        // Refreshing after each touch enables undo once a stroke exists.
        refresh();
    }
}
