/*
 * Switches the makeup screen's undo and redo buttons on or off, looking each up by id among this
 * bar's own child views each time.
 */
package com.tencent.ttpic.module.cosmetics;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.ttpic.R;

/**
 * The makeup screen's undo and redo buttons.
 */
public class UndoRedoBar extends LinearLayout {

    /**
     * The two-argument constructor is the one used when the bar is inflated from a layout file.
     */
    public UndoRedoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUndoButtonEnabled(boolean enabled) {
        findViewById(R.id.cosmetics_undo).setEnabled(enabled);
    }

    public void setRedoButtonEnabled(boolean enabled) {
        findViewById(R.id.cosmetics_redo).setEnabled(enabled);
    }
}
