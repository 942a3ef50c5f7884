package com.tencent.ttpic.module.editor.actions;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The brush's strokes over the photo, told to a TouchEventListener.
 */
public class PaintTouchView extends StrokeView {

    public PaintTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(TouchEventListener listener) {
        this.listener = listener;
    }
}
