package com.tencent.ttpic.util.state;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.tencent.ttpic.util.effect.EffectParams;
import com.tencent.view.PreviewImage;

import java.util.HashMap;
import java.util.Map;

/**
 * An image effect by id, at a level and with named parameters. Effect 125 shrinks the image by
 * "scalefact" about its centre; the others are GL filters that can't run here and leave the image
 * as it is.
 */
public class EffectState extends EditState {

    private final int id;

    /** The effect's level. */
    public int value;

    private final Map<String, Object> params = new HashMap<>();

    public EffectState(int id) {
        this.id = id;
    }

    public EffectState(int id, int value) {
        this.id = id;
        this.value = value;
    }

    public void setParams(Map<String, ?> params) {
        this.params.clear();
        this.params.putAll(params);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /** Draws the effect of src into dst, which has the same size. */
    public void render(PreviewImage src, PreviewImage dst) {
        Bitmap out = dst.getBitmap();
        Matrix matrix = new Matrix();
        if (id == 125 && params.get("scalefact") instanceof Number) {
            float scale = ((Number) params.get("scalefact")).floatValue();
            matrix.setScale(scale, scale, out.getWidth() / 2f, out.getHeight() / 2f);
        }
        out.eraseColor(0);
        new Canvas(out).drawBitmap(src.getBitmap(), matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    @Override
    public Bitmap render(Bitmap source, EffectParams effectParams) {
        PreviewImage image = PreviewImage.fromBitmap(source);
        PreviewImage out = PreviewImage.copyOf(image);
        render(image, out);
        return out.getBitmap();
    }
}
