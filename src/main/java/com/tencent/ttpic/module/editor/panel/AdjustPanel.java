/*
 * Builds one CyclicAction per engine mode, all sharing the LEVELS array. The actions are created
 * once in buildActions, so each keeps its place in the ring across taps. tap advances an action
 * only when it is the one tapped last, then attaches and runs it. hide clears last, so the first
 * tap after reopening commits the action's current level without advancing it.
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
import com.tencent.ttpic.module.editor.actions.CyclicAction;

/**
 * One button per adjustment: a tap commits the adjustment at a level, and tapping the same button
 * again commits the next level of its ring.
 */
public class AdjustPanel extends EditorPanel {

    /** The engine's effect ids of brightness, contrast, saturation and sharpness. */
    private static final int[] MODES = {201, 202, 203, 204};

    private static final int[] NAMES = {R.string.adjust_brightness, R.string.adjust_contrast,
        R.string.adjust_saturation, R.string.adjust_sharpness};

    /**
     * The ring each adjustment cycles through, shared by all four actions.
     */
    private static final int[] LEVELS = {25, 50, 75, 100};

    private CyclicAction last;

    public AdjustPanel(PhotoEditor editor, PhotoView photoView, HorizontalButtonView buttonBar,
            ViewGroup actionsContainer, FrameLayout topMask, HistoryManager history) {
        super(editor, photoView, buttonBar, actionsContainer, topMask, history, R.string.editor_adjust);
    }

    @Override
    protected void buildActions(LinearLayout actions) {
        super.buildActions(actions);
        LinearLayout row = addRow(actions);
        row.setId(R.id.adjust_list);
        for (int i = 0; i < MODES.length; i++) {
            final CyclicAction action = new CyclicAction();
            action.mode = MODES[i];
            action.values = LEVELS;
            // Each lambda captures its own action, so a button always taps the same object.
            addButton(row, View.NO_ID, NAMES[i], v -> tap(action));
        }
    }

    private void tap(CyclicAction action) {
        // Tapping brightness and then brightness again moves it to its next level. Tapping
        // contrast in between makes the next brightness tap commit its current level again.
        if (action == last) {
            action.next();
        }
        last = action;
        attach(action).run();
    }

    @Override
    public void hide() {
        // Forgets the last button, so reopening the panel never advances on the first tap.
        last = null;
        super.hide();
    }
}
