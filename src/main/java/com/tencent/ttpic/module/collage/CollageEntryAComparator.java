package com.tencent.ttpic.module.collage;

import com.tencent.ttpic.module.collage.model.CollageSizedItem;
import java.util.Comparator;

final class CollageEntryAComparator implements Comparator<CollageSizedItem> {
    @Override
    public int compare(CollageSizedItem o1, CollageSizedItem o2) {
        long oa1 = o1.order;
        long oa2 = o2.order;
        // Ascending by order; Long.compare keeps the sign right where subtraction could overflow.
        return Long.compare(oa1, oa2);
    }
}
