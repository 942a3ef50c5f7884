package com.tencent.ttpic.module.collage;

import java.util.Comparator;

final class TimeOfDayAscComparator implements Comparator<CollageItem> {
    @Override
    public int compare(CollageItem o1, CollageItem o2) {
        // time of day is taken modulo one day (86400000 ms) in UTC,
        // so the local time zone is not considered
        // A negative timestamp leaves a negative remainder in Java, so it sorts first.
        return Long.compare(o1.timestamp % 86400000L, o2.timestamp % 86400000L);
    }
}
