/*
 * Sorts collage elements by ascending zIndex, so the lowest value comes first.
 */
package com.tencent.ttpic.module.collage;

import com.tencent.ttpic.module.collage.model.CollageElement;
import java.util.Comparator;

final class ElementZIndexComparator implements Comparator<CollageElement> {
    @Override
    public int compare(CollageElement o1, CollageElement o2) {
        // Integer.compare avoids the overflow that subtracting could cause.
        return Integer.compare(o1.zIndex, o2.zIndex);
    }
}
