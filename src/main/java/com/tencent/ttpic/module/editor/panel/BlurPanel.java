/*
 * action is the running TiltAction, or null when none runs. start, stop and hide keep it in step
 * with the tilt view's visibility, and isEditing reports whether it is set. The slider's value
 * divided by 100 becomes the tag's intensity, both when the slider changes and when a shape
 * starts.
 */
package com.tencent.ttpic.module.editor.panel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.tencent.ttpic.R;
import com.tencent.ttpic.common.view.HorizontalButtonView;
import com.tencent.ttpic.module.editor.HistoryManager;
import com.tencent.ttpic.module.editor.PhotoEditor;
import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.module.editor.actions.TiltAction;
import com.tencent.ttpic.module.editor.actions.TiltModeOneAction;
import com.tencent.ttpic.module.editor.actions.TiltModeThreeAction;
import com.tencent.ttpic.module.editor.actions.TiltModeTwoAction;

/**
 * Tilt-shift blur: a shape's button blurs the photo around its focus area, which the fingers move
 * on the photo; another shape takes its place. The slider sets how strongly; apply, or leaving
 * the panel, keeps the blur.
 */
public class BlurPanel extends EditorPanel {

    private TiltAction action;

    private SeekBar intensity;

    public BlurPanel(PhotoEditor editor, PhotoView photoView, HorizontalButtonView buttonBar,
            ViewGroup actionsContainer, FrameLayout topMask, HistoryManager history) {
        super(editor, photoView, buttonBar, actionsContainer, topMask, history, R.string.editor_blur);
    }

    @Override
    protected void buildActions(LinearLayout actions) {
        super.buildActions(actions);
        LinearLayout row = addRow(actions);
        addButton(row, R.id.blur_circle, R.string.blur_circle, v -> start(new TiltModeOneAction()));
        addButton(row, R.id.blur_band, R.string.blur_band, v -> start(new TiltModeTwoAction()));
        addButton(row, R.id.blur_ellipse, R.string.blur_ellipse, v -> start(new TiltModeThreeAction()));
        addButton(row, R.id.blur_apply, R.string.rotate_apply, v -> stop());
        // With no shape running, a change stays only in the slider, where start reads it.
        intensity = addSlider(actions, R.id.blur_intensity, 100, 50, value -> {
            if (action != null) {
                action.setTagIntensity(value / 100f);
                action.refreshTag();
            }
        });
    }

    /** The blur of another shape takes the place of the one before. */
    private void start(TiltAction tilt) {
        if (action != null) {
            // The running blur is kept and then its history entry undone, so the new shape blurs
            // the photo without the old blur rather than over it.
            stop();
            history.undo(false, null);
        }
        action = attach(tilt);
        // Set before run so the first render already uses the slider's strength.
        action.setTagIntensity(intensity.getProgress() / 100f);
        // The tilt view is made visible before run, and hidden again only by stop.
        editor.getTiltView().setVisibility(View.VISIBLE);
        action.run();
        // Pushes the tag again once the action is running.
        action.refreshTag();
    }

    private void stop() {
        if (action != null) {
            action.stop();
            // Hidden only when a shape was running, so stop is a no-op otherwise.
            editor.getTiltView().setVisibility(View.GONE);
            action = null;
        }
    }

    @Override
    public void hide() {
        // Leaving keeps the running blur, as the apply button does.
        stop();
        super.hide();
    }

    @Override
    public boolean isEditing() {
        return action != null;
    }
}
