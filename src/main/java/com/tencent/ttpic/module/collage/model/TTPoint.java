/*
 * Android Point ordered by its order field alone; compareTo casts its argument to TTPoint, so
 * comparing with any other type throws ClassCastException.
 */
package com.tencent.ttpic.module.collage.model;

import android.graphics.Point;

public class TTPoint extends Point implements Comparable {

    public int order = 0;

    public int compareOrder(TTPoint point) {
        return (this.order > point.order) ? 1 : ((this.order < point.order) ? -1 : 0);
    }

    @Override
    public int compareTo(Object o) {
        return compareOrder((TTPoint) o);
    }
}
