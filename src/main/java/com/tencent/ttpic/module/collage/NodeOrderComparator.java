package com.tencent.ttpic.module.collage;

import com.tencent.ttpic.module.collage.model.CollageSizedItem;
import java.util.Comparator;

final class NodeOrderComparator implements Comparator<CollageSizedItem> {
    @Override
    public int compare(CollageSizedItem o1, CollageSizedItem o2) {
        // Ascending by order; Long.compare keeps the sign right where subtraction could overflow.
        return Long.compare(o1.order, o2.order);
    }
}
