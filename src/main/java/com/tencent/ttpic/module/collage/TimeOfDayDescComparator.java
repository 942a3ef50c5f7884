package com.tencent.ttpic.module.collage;

import java.util.Comparator;

final class TimeOfDayDescComparator implements Comparator<CollageItem> {
    @Override
    public int compare(CollageItem o1, CollageItem o2) {
        // time of day is taken modulo one day (86400000 ms) in UTC,
        // so the local time zone is not considered
        // Arguments are swapped for descending order; a negative timestamp leaves a negative remainder and
        // sorts last.
        return Long.compare(o2.timestamp % 86400000L, o1.timestamp % 86400000L);
    }
}
