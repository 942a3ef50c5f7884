package com.tencent.ttpic.module.editor.actions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The dimmed photo behind free rotate; its size is the frame the turned photo is cut to.
 */
public class RotateBgImageView extends ImageView {

    public RotateBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
        setImageAlpha(96);
    }
}
