package com.tencent.ttpic.util.state;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.tencent.view.PreviewImage;

import java.util.HashMap;
import java.util.Map;

/**
 * An image effect by id with its named parameters. Effect 125 shrinks the image by "scalefact"
 * about its centre; the others are GL filters that can't run here and leave the image as it is.
 */
public class EffectState {

    private final int id;

    private final Map<String, Object> params = new HashMap<>();

    public EffectState(int id) {
        this.id = id;
    }

    public void setParams(Map<String, ?> params) {
        this.params.clear();
        this.params.putAll(params);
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
}
