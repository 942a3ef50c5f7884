package com.tencent.ttpic.util.param;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.tencent.ttpic.util.effect.EffectParams;

/**
 * A crop rectangle, a share of the image's width and height. While it is edited the image stays
 * whole (the crop view shows the frame); once applied, the image is cut to it.
 */
public class CropParam extends EffectParams {

    private RectF rect;

    private boolean applied;

    public void setRect(RectF rect) {
        this.rect = rect == null ? null : new RectF(rect);
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    @Override
    public Bitmap render(Bitmap source) {
        if (!applied || rect == null) {
            return source;
        }
        int left = Math.round(rect.left * source.getWidth());
        int top = Math.round(rect.top * source.getHeight());
        int width = Math.max(1, Math.round(rect.right * source.getWidth()) - left);
        int height = Math.max(1, Math.round(rect.bottom * source.getHeight()) - top);
        return Bitmap.createBitmap(source, left, top, width, height);
    }
}
