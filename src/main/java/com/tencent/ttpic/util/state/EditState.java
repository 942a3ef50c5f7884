package com.tencent.ttpic.util.state;

import android.graphics.Bitmap;

import com.tencent.ttpic.util.effect.EffectParams;

/**
 * What an edit does to the image; the history renders it onto the image before the edit.
 */
public abstract class EditState {

    /** A new bitmap with the edit applied; params are the latest the edit took, or null. */
    public abstract Bitmap render(Bitmap source, EffectParams params);
}
