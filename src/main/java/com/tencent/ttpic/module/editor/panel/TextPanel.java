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
import com.tencent.ttpic.module.editor.actions.TextBubbleAction;
import com.tencent.ttpic.module.editor.actions.TextBubbleView;

/**
 * Text bubbles: add puts one over the photo, where it is moved, turned, scaled, flipped, deleted
 * and given its text; apply lays the bubbles on the photo as one edit. Leaving the panel first
 * drops them.
 */
public class TextPanel extends EditorPanel {

    private TextBubbleAction action;

    public TextPanel(PhotoEditor editor, PhotoView photoView, HorizontalButtonView buttonBar,
            ViewGroup actionsContainer, FrameLayout topMask, HistoryManager history) {
        super(editor, photoView, buttonBar, actionsContainer, topMask, history, R.string.editor_text);
    }

    @Override
    protected void buildActions(LinearLayout actions) {
        super.buildActions(actions);
        addButton(actions, R.id.text_add, R.string.text_add, v -> add());
        addButton(actions, R.id.text_apply, R.string.rotate_apply, v -> apply());
    }

    /** The first bubble starts the action, which places the view over the photo and takes an entry. */
    private void add() {
        TextBubbleView view = editor.getTextBubbleView();
        if (action == null) {
            action = attach(new TextBubbleAction());
            view.setVisibility(View.VISIBLE);
            action.run();
        }
        view.addBubble();
    }

    private void apply() {
        if (action != null) {
            if (!action.hasDlgs()) {
                history.undo(false, null);
            }
            close();
        }
    }

    private void close() {
        editor.getTextBubbleView().clear();
        editor.getTextBubbleView().setVisibility(View.GONE);
        action = null;
    }

    @Override
    public void dispatchText(String text) {
        editor.getTextBubbleView().setSelectedText(text);
    }

    @Override
    public void hide() {
        if (action != null) {
            history.undo(false, null);
            close();
        }
        super.hide();
    }

    @Override
    public boolean isEditing() {
        return action != null;
    }
}
