package com.tencent.ttpic.module.editor.command;

import android.graphics.Bitmap;

import com.tencent.ttpic.util.effect.EffectParams;
import com.tencent.ttpic.util.state.EditState;
import com.tencent.view.PreviewImage;

/**
 * One history entry: an edit that renders its state onto the image before it, or, with no state,
 * renders its parameters.
 */
public class EditCommand {

    private final EditState state;

    private EffectParams params;

    private boolean rendered;

    public EditCommand(EditState state) {
        this.state = state;
    }

    /** Takes new parameters for the edit; the next render uses them. */
    public void apply(EffectParams params) {
        this.params = params;
        rendered = false;
    }

    public boolean isReady() {
        return rendered;
    }

    /** The history drops the entry's image; the edit itself has nothing else to take back. */
    public void undo() {
        rendered = false;
    }

    public void release() {
        params = null;
    }

    public EditState getState() {
        return state;
    }

    /** The image after this edit. */
    public PreviewImage render(PreviewImage input) {
        Bitmap image = input.getBitmap();
        if (state != null) {
            image = state.render(image, params);
        } else if (params != null) {
            image = params.render(image);
        }
        PreviewImage output = PreviewImage.fromBitmap(image);
        rendered = true;
        return output;
    }
}
