package com.tencent.ttpic.module.collage;

import java.util.Comparator;

/**
 * The orders of a collage's photos: by date, by time of day, or as they were picked.
 */
final class ItemComparators {

    static final Comparator<CollageItem> DATE_ASC = new TimestampAscComparator();
    static final Comparator<CollageItem> DATE_DESC = new TimestampDescComparator();
    static final Comparator<CollageItem> TIME_ASC = new TimeOfDayAscComparator();
    static final Comparator<CollageItem> TIME_DESC = new TimeOfDayDescComparator();
    static final Comparator<CollageItem> DEFAULT = new PickOrderComparator();
}
