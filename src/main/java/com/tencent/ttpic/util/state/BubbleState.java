package com.tencent.ttpic.util.state;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.ttpic.module.editor.actions.BubbleItem;
import com.tencent.ttpic.module.editor.actions.TextBubbleView;
import com.tencent.ttpic.util.effect.EffectParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Text bubbles laid on the image where they were placed over it.
 */
public class BubbleState extends EditState {

    private List<BubbleItem> bubbles = new ArrayList<>();

    private float photoScale = 1;

    /** The bubbles as placed over the photo, and the photo's pixels per pixel there. */
    public void setBubbles(ArrayList bubbles, float photoScale) {
        this.bubbles = new ArrayList<BubbleItem>(bubbles);
        this.photoScale = photoScale;
    }

    @Override
    public Bitmap render(Bitmap source, EffectParams params) {
        Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        canvas.scale(photoScale, photoScale);
        for (BubbleItem bubble : bubbles) {
            TextBubbleView.drawBubble(canvas, bubble);
        }
        return out;
    }
}
