/*
 * Turns the image by the set number of degrees and returns a new bitmap.
 */
package com.tencent.ttpic.util.state;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.tencent.ttpic.util.effect.EffectParams;

/**
 * Turns the image by quarter turns.
 */
public class RotationState extends EditState {

    private int degrees;

    public void setDegrees(int degrees) {
        this.degrees = degrees;
    }

    @Override
    public Bitmap render(Bitmap source, EffectParams params) {
        Matrix matrix = new Matrix();
        // createBitmap sizes the result to the turned bounds, so 90 degrees makes a 40 by 30 image
        // 30 by 40.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
