package com.tencent.ttpic.util.state;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tencent.ttpic.util.effect.EffectParams;

/**
 * A rendered picture laid over the image, stretched to its size: a filtered copy of the image
 * covers it, a frame with a clear centre borders it.
 */
public class BufferState extends EditState {

    private final Bitmap buffer;

    public BufferState(Bitmap buffer) {
        this.buffer = buffer;
    }

    @Override
    public Bitmap render(Bitmap source, EffectParams params) {
        Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(out).drawBitmap(buffer, null, new Rect(0, 0, out.getWidth(), out.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
