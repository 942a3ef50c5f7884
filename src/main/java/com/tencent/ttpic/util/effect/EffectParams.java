package com.tencent.ttpic.util.effect;

import android.graphics.Bitmap;

/**
 * Parameters that change an edit already in the history. An edit made of parameters alone renders
 * through them.
 */
public abstract class EffectParams {

    /** The image with these parameters' effect; the source itself when they change nothing. */
    public abstract Bitmap render(Bitmap source);
}
