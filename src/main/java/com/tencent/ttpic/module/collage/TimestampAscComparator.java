/*
 * Sorts collage items by ascending timestamp, smallest value first.
 */
package com.tencent.ttpic.module.collage;

import java.util.Comparator;

final class TimestampAscComparator implements Comparator<CollageItem> {
    @Override
    public int compare(CollageItem o1, CollageItem o2) {
        // Long.compare avoids overflow from subtraction.
        return Long.compare(o1.timestamp, o2.timestamp);
    }
}
