package com.tencent.ttpic.module.editor.actions;

import android.graphics.RectF;

import com.tencent.ttpic.util.effect.EffectParams;
import com.tencent.ttpic.util.param.CropParam;

/**
 * A crop on the crop view. Its entry in the history shows the whole image while the frame is
 * dragged; stop's apply, the one that renders, cuts the image to the frame.
 */
public abstract class BaseCropAction extends EditAction {

    private final RectF cropRect = new RectF(0, 0, 1, 1);

    /** Takes the frame's rectangle, kept inside the photo. */
    void updateCropRect(RectF rect) {
        cropRect.set(Math.max(0, rect.left), Math.max(0, rect.top), Math.min(1, rect.right),
                Math.min(1, rect.bottom));
    }

    /** A share of the photo's width and height. */
    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    public abstract float getAspectRatio();

    @Override
    public abstract void stop();

    @Override
    protected void apply(EffectParams params, boolean keepHistory, boolean notifyOnly) {
        ((CropParam) params).setApplied(keepHistory);
        super.apply(params, keepHistory, notifyOnly);
    }
}
