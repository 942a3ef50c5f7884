package com.tencent.ttpic.module.collage;

import java.util.Comparator;

final class TimestampDescComparator implements Comparator<CollageItem> {
    @Override
    public int compare(CollageItem o1, CollageItem o2) {
        long oc1 = o1.timestamp;
        long oc2 = o2.timestamp;
        // Arguments are reversed so the latest timestamp comes first; equal values return zero.
        return Long.compare(oc2, oc1);
    }
}
