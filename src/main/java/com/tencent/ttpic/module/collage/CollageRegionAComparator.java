package com.tencent.ttpic.module.collage;

import com.tencent.ttpic.module.collage.model.CollageElement;
import java.util.Comparator;

final class CollageRegionAComparator implements Comparator<CollageElement> {
    @Override
    public int compare(CollageElement o1, CollageElement o2) {
        int oa1 = o1.index;
        int oa2 = o2.index;
        // Ascending by index; Integer.compare stays correct where subtraction could overflow.
        return Integer.compare(oa1, oa2);
    }
}
