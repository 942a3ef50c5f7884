package com.tencent.ttpic.util.state;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.ttpic.util.effect.EffectParams;
import com.tencent.ttpic.util.paint.MaskData;

import java.util.ArrayList;
import java.util.List;

/**
 * Brush strokes laid on the image: each stroke's path, in the image's pixels, drawn with its
 * paint (a colour, or a brush picture of the image).
 */
public class PathState extends EditState {

    private List<MaskData> strokes = new ArrayList<>();

    /** Keeps a copy of the list of MaskData strokes. */
    public void setPoints(List points) {
        strokes = new ArrayList<MaskData>(points);
    }

    @Override
    public Bitmap render(Bitmap source, EffectParams params) {
        Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        for (MaskData stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        return out;
    }
}
