package com.tencent.ttpic.util.state;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.tencent.ttpic.util.effect.EffectParams;

/**
 * Moves and turns the image by a matrix given in the coordinates of a view of another size; the
 * image keeps its size, and what leaves it is cut off.
 */
public class TransformState extends EditState {

    private int width;

    private int height;

    private Matrix matrix;

    public void setTransform(int width, int height, Matrix matrix) {
        this.width = width;
        this.height = height;
        this.matrix = new Matrix(matrix);
    }

    @Override
    public Bitmap render(Bitmap source, EffectParams params) {
        float sx = (float) source.getWidth() / width;
        float sy = (float) source.getHeight() / height;
        Matrix imageMatrix = new Matrix();
        imageMatrix.setScale(1 / sx, 1 / sy);
        imageMatrix.postConcat(matrix);
        imageMatrix.postScale(sx, sy);
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, imageMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
