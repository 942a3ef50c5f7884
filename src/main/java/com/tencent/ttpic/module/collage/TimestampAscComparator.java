package com.tencent.ttpic.module.collage;

import java.util.Comparator;

final class TimestampAscComparator implements Comparator<CollageItem> {
    @Override
    public int compare(CollageItem o1, CollageItem o2) {
        long oc1 = o1.timestamp;
        long oc2 = o2.timestamp;
        // Ascending, earliest first; Long.compare avoids overflow that subtracting timestamps
        // could cause.
        return Long.compare(oc1, oc2);
    }
}
