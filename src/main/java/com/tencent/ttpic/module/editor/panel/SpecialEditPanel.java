/*
 * Five buttons choose a beauty brush through a Supplier. choose ends any current brush, waits for
 * the history's bitmap, then attaches, initialises and runs the new brush, showing the paint view
 * or the spring view but not both. Sliders pass size and stretch to the brush and show the value
 * through photoViewWrapper. Undo, redo and apply act on the brush, and onUpdate re-enables the
 * undo and redo buttons from it. action is the shared state, and isEditing is true while it is
 * set.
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
import com.tencent.ttpic.module.editor.PhotoViewWrapper;
import com.tencent.ttpic.module.editor.actions.BasePaintAction;
import com.tencent.ttpic.module.editor.actions.ImageActionCallback;
import com.tencent.ttpic.module.editor.actions.beauty.BeautyPanel;
import com.tencent.ttpic.module.editor.actions.beauty.RepairMoleAction;
import com.tencent.ttpic.module.editor.actions.beauty.ReshapeAction;
import com.tencent.ttpic.module.editor.actions.beauty.SpringMorphAction;
import com.tencent.ttpic.module.editor.actions.beauty.WhitenPouchAction;

import java.util.function.Supplier;

/**
 * The one panel of special mode: the beauty brushes on the photo. A brush works on the photo as it
 * is when chosen; its strokes are one entry of the history, stepped through by the panel's undo
 * and redo, and apply ends it. The size, or the spring's stretch, is shown over the photo.
 */
public class SpecialEditPanel extends EditorPanel implements ImageActionCallback {

    /**
     * Set from outside; the sliders post to it only while a brush is chosen, so it must be set by
     * then.
     */
    public PhotoViewWrapper photoViewWrapper;

    /**
     * Null when no brush is chosen; onUpdate, the sliders and isEditing all read it.
     */
    private BasePaintAction action;

    public SpecialEditPanel(PhotoEditor editor, PhotoView photoView, HorizontalButtonView buttonBar,
            ViewGroup actionsContainer, FrameLayout topMask, HistoryManager history) {
        super(editor, photoView, buttonBar, actionsContainer, topMask, history, R.string.editor_special);
    }

    @Override
    protected void buildActions(LinearLayout actions) {
        super.buildActions(actions);
        LinearLayout brushes = addRow(actions);
        // Each tap builds a new brush object, but only once the bitmap has arrived in choose.
        addButton(brushes, R.id.beauty_reshape, R.string.beauty_reshape, v -> choose(() -> new ReshapeAction(0)));
        addButton(brushes, R.id.beauty_whiten, R.string.beauty_whiten, v -> choose(WhitenPouchAction::new));
        addButton(brushes, R.id.beauty_light_eye, R.string.beauty_light_eye, v -> choose(BeautyPanel::new));
        addButton(brushes, R.id.beauty_repair, R.string.beauty_repair, v -> choose(RepairMoleAction::new));
        addButton(brushes, R.id.beauty_spring, R.string.beauty_spring, v -> choose(SpringMorphAction::new));
        // The value goes to setMode and is shown one higher: 2 shows 3. Moves with no brush chosen
        // change nothing.
        addSlider(actions, R.id.beauty_size, 4, 2, value -> {
            if (action != null) {
                action.setMode(value);
                photoViewWrapper.postValue(value + 1);
            }
        });
        // Only the spring reacts. The value is divided by 100 for the brush, so 50 gives a scale
        // of 0.5, but it is shown unscaled as 50.
        addSlider(actions, R.id.beauty_stretch, 50, 0, value -> {
            if (action instanceof SpringMorphAction) {
                action.onScaleChanged(value / 100f);
                photoViewWrapper.postValue(value);
            }
        });
        LinearLayout edits = addRow(actions);
        addButton(edits, R.id.paint_undo, R.string.editor_undo, v -> {
            action.undo();
            onUpdate();
        });
        addButton(edits, R.id.paint_redo, R.string.editor_redo, v -> {
            action.redo();
            onUpdate();
        });
        addButton(edits, R.id.paint_apply, R.string.rotate_apply, v -> end());
        // With no brush yet, this leaves undo and redo disabled.
        onUpdate();
    }

    /** The brush works on the photo as it is now, in place of the one before. */
    private void choose(Supplier<BasePaintAction> brush) {
        // The old brush is destroyed before the bitmap is asked for. If the bitmap comes back
        // null, no brush is left chosen.
        end();
        history.getBitmap(bitmap -> {
            if (bitmap == null) {
                return;
            }
            // The callback is set before init and run, so the brush reports to this panel from the
            // start.
            action = attach(brush.get());
            action.setCallback(this);
            action.init(bitmap, photoView);
            // The spring uses its own view, sized to the photo's bounds. Every other brush draws
            // on the paint view.
            boolean spring = action instanceof SpringMorphAction;
            editor.getPaintView().setVisibility(spring ? View.GONE : View.VISIBLE);
            editor.getSpringView().setVisibility(spring ? View.VISIBLE : View.GONE);
            editor.getSpringView().setPhotoBounds(photoView.getPhotoBounds());
            action.run();
            // Sets undo and redo for the fresh brush, which usually has nothing to undo yet.
            onUpdate();
        });
    }

    /** The brush's strokes stay in the history as they are. */
    private void end() {
        // Does nothing when no brush is chosen. Otherwise it clears the paint view's paths, hides
        // both overlays, and onUpdate disables undo and redo.
        if (action != null) {
            action.destroy();
            action.clearImage();
            action = null;
            editor.getPaintView().clearPaths();
            editor.getPaintView().setVisibility(View.GONE);
            editor.getSpringView().setVisibility(View.GONE);
            onUpdate();
        }
    }

    @Override
    public void hide() {
        end();
        super.hide();
    }

    /**
     * The same as isShown.
     */
    public boolean isActive() {
        return isShown();
    }

    @Override
    public boolean isEditing() {
        return action != null;
    }

    /**
     * Results, cancels and done reports change nothing here; the buttons' state follows onUpdate
     * alone.
     */
    @Override
    public void onResult(boolean processed) {
    }

    @Override
    public void onCancel() {
    }

    /** Undo and redo follow the brush; its strokes drawn over the photo are gone into it. */
    @Override
    public void onUpdate() {
        // Both buttons are disabled whenever no brush is chosen.
        actionView.findViewById(R.id.paint_undo).setEnabled(action != null && action.canUndo());
        actionView.findViewById(R.id.paint_redo).setEnabled(action != null && action.canRedo());
        editor.getPaintView().clearPath();
    }

    @Override
    public void onDone(boolean accepted) {
    }
}
