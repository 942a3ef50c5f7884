package com.tencent.ttpic.module.collage;

import com.tencent.ttpic.module.collage.model.CollageNode;
import java.util.Comparator;

final class CollageEntryBComparator implements Comparator<CollageNode> {
    @Override
    public int compare(CollageNode o1, CollageNode o2) {
        long ob1 = o1.zIndex;
        long ob2 = o2.zIndex;
        // Long.compare is used instead of subtraction, so extreme values cannot overflow and flip
        // the sign.
        return Long.compare(ob1, ob2);
    }
}
