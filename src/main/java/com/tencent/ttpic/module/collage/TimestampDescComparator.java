/*
 * Sorts collage items by descending timestamp, largest value first.
 */
package com.tencent.ttpic.module.collage;

import java.util.Comparator;

final class TimestampDescComparator implements Comparator<CollageItem> {
    @Override
    public int compare(CollageItem o1, CollageItem o2) {
        // Swapping the arguments reverses the ascending order.
        return Long.compare(o2.timestamp, o1.timestamp);
    }
}
