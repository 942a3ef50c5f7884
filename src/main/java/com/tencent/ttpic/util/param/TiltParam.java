package com.tencent.ttpic.util.param;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.tencent.ttpic.util.BitmapUtil;
import com.tencent.ttpic.util.effect.EffectParams;

/**
 * A tilt-shift blur: the focus area of the tag stays sharp, the rest is blurred, more with a
 * higher intensity.
 */
public class TiltParam extends EffectParams {

    private TiltTag tag;

    /** Keeps a copy; null blurs nothing. */
    public void setTag(TiltTag tag) {
        this.tag = tag == null ? null : tag.copy();
    }

    @Override
    public Bitmap render(Bitmap source) {
        if (tag == null) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap out = BitmapUtil.blur(source, tag.intensity);
        Canvas canvas = new Canvas(out);
        canvas.clipPath(focus(width, height));
        canvas.drawBitmap(source, 0, 0, new Paint());
        return out;
    }

    /** The focus area in the image's pixels. */
    private Path focus(int width, int height) {
        float r = tag.radius * Math.min(width, height);
        float length = width + height;
        Path path = new Path();
        if (tag.mode == 1) {
            path.addCircle(0, 0, r, Path.Direction.CW);
        } else if (tag.mode == 2) {
            path.addRect(-length, -r, length, r, Path.Direction.CW);
        } else {
            path.addOval(new RectF(-2 * r, -r, 2 * r, r), Path.Direction.CW);
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(tag.angle);
        matrix.postTranslate(tag.centerX * width, tag.centerY * height);
        path.transform(matrix);
        return path;
    }
}
