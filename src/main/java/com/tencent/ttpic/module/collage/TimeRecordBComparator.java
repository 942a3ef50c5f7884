package com.tencent.ttpic.module.collage;

import java.util.Comparator;

final class TimeRecordBComparator implements Comparator<CollageItem> {
    @Override
    public int compare(CollageItem o1, CollageItem o2) {
        long ob1 = o1.index;
        long ob2 = o2.index;
        // Ascending by index; Long.compare avoids overflow from subtracting the two values.
        return Long.compare(ob1, ob2);
    }
}
