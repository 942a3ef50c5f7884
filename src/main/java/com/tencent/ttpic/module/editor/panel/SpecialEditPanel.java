package com.tencent.ttpic.module.editor.panel;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.ttpic.R;
import com.tencent.ttpic.common.view.HorizontalButtonView;
import com.tencent.ttpic.module.editor.HistoryManager;
import com.tencent.ttpic.module.editor.PhotoEditor;
import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.module.editor.PhotoViewWrapper;

/**
 * The one panel of special mode, which shows its value over the photo.
 */
public class SpecialEditPanel extends EditorPanel {

    public PhotoViewWrapper photoViewWrapper;

    public SpecialEditPanel(PhotoEditor editor, PhotoView photoView, HorizontalButtonView buttonBar,
            ViewGroup actionsContainer, FrameLayout topMask, HistoryManager history) {
        super(editor, photoView, buttonBar, actionsContainer, topMask, history, R.string.editor_special);
    }

    public boolean isActive() {
        return isShown();
    }
}
