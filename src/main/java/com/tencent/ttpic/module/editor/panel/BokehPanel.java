package com.tencent.ttpic.module.editor.panel;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.ttpic.R;
import com.tencent.ttpic.common.view.HorizontalButtonView;
import com.tencent.ttpic.module.editor.HistoryManager;
import com.tencent.ttpic.module.editor.PhotoEditor;
import com.tencent.ttpic.module.editor.PhotoView;

/**
 * The bokeh tool's panel.
 */
public class BokehPanel extends EditorPanel {

    public BokehPanel(PhotoEditor editor, PhotoView photoView, HorizontalButtonView buttonBar,
            ViewGroup actionsContainer, FrameLayout topMask, HistoryManager history) {
        super(editor, photoView, buttonBar, actionsContainer, topMask, history, R.string.editor_bokeh);
    }
}
