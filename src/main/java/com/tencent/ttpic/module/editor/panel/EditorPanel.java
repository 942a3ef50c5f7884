/*
 * Base for the editor's tool panels: it holds the editor, photo view, history and actions
 * container, and builds each panel's control area lazily. The first show creates a LinearLayout
 * and lets buildActions fill it, then adds it to the container. The base version of buildActions
 * adds a centred title; subclasses call super and then add rows, buttons and sliders. Later shows
 * reuse the same area, and hide only removes it. The add helpers create widgets with the editor as
 * their context, and attach binds an edit action to this panel's editor, photo view and history.
 * The remaining hooks do nothing or return false, for subclasses to override.
 */
package com.tencent.ttpic.module.editor.panel;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.ttpic.common.view.HorizontalButtonView;
import com.tencent.ttpic.module.editor.HistoryManager;
import com.tencent.ttpic.module.editor.PhotoEditor;
import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.module.editor.actions.EditAction;

/**
 * A tool panel: while shown, its action area sits in the editor's actions container. The base
 * area holds the tool's title; tools add their controls to it.
 */
public class EditorPanel {

    protected final PhotoEditor editor;
    protected final PhotoView photoView;
    protected final HorizontalButtonView buttonBar;
    protected final ViewGroup actionsContainer;
    protected final FrameLayout topMask;
    protected final HistoryManager history;
    /**
     * Set from outside through setConfig; nothing in this class reads it.
     */
    protected EditorConfig config;
    /**
     * Built on the first show and kept afterwards, so buildActions runs once per panel.
     */
    protected LinearLayout actionView;
    /**
     * String resource id of the title.
     */
    private final int title;

    protected EditorPanel(PhotoEditor editor, PhotoView photoView, HorizontalButtonView buttonBar,
            ViewGroup actionsContainer, FrameLayout topMask, HistoryManager history, int title) {
        this.editor = editor;
        this.photoView = photoView;
        this.buttonBar = buttonBar;
        this.actionsContainer = actionsContainer;
        this.topMask = topMask;
        this.history = history;
        this.title = title;
    }

    public void setConfig(EditorConfig config) {
        this.config = config;
    }

    /** Builds the action area: the title, then the tool's controls. */
    protected void buildActions(LinearLayout actions) {
        // The editor serves as the Context for every widget made here.
        TextView titleView = new TextView(editor);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        actions.addView(titleView);
    }

    protected void addButton(LinearLayout actions, int id, int text, View.OnClickListener listener) {
        // The resource id is resolved to text through the editor's getText.
        addButton(actions, id, editor.getText(text), listener);
    }

    protected void addButton(LinearLayout actions, int id, CharSequence text, View.OnClickListener listener) {
        Button button = new Button(editor);
        // Callers pass View.NO_ID for buttons that are found by position rather than by id.
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        actions.addView(button);
    }

    /** A row of controls under the ones before, scrolling sideways. */
    protected LinearLayout addRow(LinearLayout actions) {
        // Set on every row added, so the area stacks the title and its rows vertically.
        actions.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView scroll = new HorizontalScrollView(editor);
        LinearLayout row = new LinearLayout(editor);
        row.setGravity(Gravity.CENTER_VERTICAL);
        scroll.addView(row);
        actions.addView(scroll);
        return row;
    }

    /** A slider under the controls before; the listener is told of each value it takes. */
    protected SeekBar addSlider(LinearLayout actions, int id, int max, int progress, final ValueListener listener) {
        SeekBar slider = new SeekBar(editor);
        slider.setId(id);
        slider.setMax(max);
        slider.setProgress(progress);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Nothing is reported while dragging; onValue fires only on release, so one drag gives
            // one callback.
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The final position, within 0 to max.
                listener.onValue(seekBar.getProgress());
            }
        });
        actions.addView(slider);
        return slider;
    }

    /** Told of a slider's value once the finger leaves it. */
    protected interface ValueListener {
        void onValue(int value);
    }

    /** The action works on this panel's photo and history. */
    protected <T extends EditAction> T attach(T action) {
        // Returned as its own type so callers can store it in a typed field or configure it
        // further.
        action.attach(editor, photoView, history);
        return action;
    }

    public void show() {
        // Only the first show builds the area.
        if (actionView == null) {
            actionView = new LinearLayout(editor);
            actionView.setGravity(Gravity.CENTER);
            buildActions(actionView);
        }
        // Skipped while the area already has a parent, since adding a view that has a parent
        // throws.
        if (actionView.getParent() == null) {
            actionsContainer.addView(actionView);
        }
    }

    public void hide() {
        // Hiding a panel that was never shown does nothing.
        if (actionView != null) {
            actionsContainer.removeView(actionView);
        }
    }

    public void clear() {
        // Here clear does no more than hide.
        hide();
    }

    public boolean isShown() {
        // Shown means attached to this container, not merely built.
        return actionView != null && actionView.getParent() == actionsContainer;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void dispatchText(String text) {
    }

    public boolean isEditing() {
        return false;
    }
}
