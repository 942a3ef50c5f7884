package com.tencent.ttpic.util.paint;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

/**
 * One brush stroke: its path in paint-view coordinates, the paint it is drawn with and where it
 * ends.
 */
public class MaskData {

    public Path path;

    public Paint paint;

    public PointF endPoint;
}
