package com.tencent.ttpic.module.collage;

import com.tencent.ttpic.module.collage.model.CollageElement;
import java.util.Comparator;

final class CollageRegionBComparator implements Comparator<CollageElement> {
    @Override
    public int compare(CollageElement o1, CollageElement o2) {
        int ob1 = o1.zIndex;
        int ob2 = o2.zIndex;
        // Integer.compare avoids the overflow that subtracting large opposite-signed values would
        // cause.
        return Integer.compare(ob1, ob2);
    }
}
