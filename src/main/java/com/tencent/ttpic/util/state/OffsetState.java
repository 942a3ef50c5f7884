package com.tencent.ttpic.util.state;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.ttpic.util.effect.EffectParams;

/**
 * Shifts the image by a share of its width and height; what it leaves is clear.
 */
public class OffsetState extends EditState {

    private float dx;

    private float dy;

    public void setOffset(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public Bitmap render(Bitmap source, EffectParams params) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(source, dx * source.getWidth(), dy * source.getHeight(), null);
        return out;
    }
}
