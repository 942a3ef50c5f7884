/*
 * Both methods return a new rect and leave the argument as it is.
 */
package com.tencent.ttpic.module.collage;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Rects scaled: every coordinate times the factor.
 */
public class CollageRectUtil {

    /**
     * Each edge is rounded on its own; for example, Rect(10, 20, 30, 40) scaled by 1.5 gives
     * Rect(15, 30, 45, 60).
     */
    public static Rect scaleRect(Rect rect, float scale) {
        return new Rect(Math.round(rect.left * scale), Math.round(rect.top * scale), Math.round(rect.right * scale),
                Math.round(rect.bottom * scale));
    }

    public static RectF scaleRectF(RectF rect, float scale) {
        return new RectF(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale);
    }
}
