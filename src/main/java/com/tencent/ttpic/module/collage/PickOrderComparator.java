package com.tencent.ttpic.module.collage;

import java.util.Comparator;

final class PickOrderComparator implements Comparator<CollageItem> {
    @Override
    public int compare(CollageItem o1, CollageItem o2) {
        // Ascending by index; Long.compare avoids overflow from subtracting the two values.
        return Long.compare(o1.index, o2.index);
    }
}
