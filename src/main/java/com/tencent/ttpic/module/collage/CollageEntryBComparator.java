package com.tencent.ttpic.module.collage;

import com.tencent.ttpic.module.collage.model.CollageSizedItem;
import java.util.Comparator;

final class CollageEntryBComparator implements Comparator<CollageSizedItem> {
    @Override
    public int compare(CollageSizedItem o1, CollageSizedItem o2) {
        long ob1 = o1.b;
        long ob2 = o2.b;
        // Long.compare is used instead of subtraction, so extreme values cannot overflow and flip
        // the sign.
        return Long.compare(ob1, ob2);
    }
}
