package com.tencent.ttpic.module.editor.actions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A picture over the photo, fitted to it, shown while an animation scales or fades it.
 */
public class ScaleableImageView extends ImageView {

    public ScaleableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Back to the picture's own size. */
    public void resetScale() {
        setScaleX(1);
        setScaleY(1);
    }
}
