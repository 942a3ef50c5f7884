package com.tencent.ttpic.module.collage;

import com.tencent.ttpic.module.collage.model.CollageElement;
import java.util.Comparator;

final class ElementIndexComparator implements Comparator<CollageElement> {
    @Override
    public int compare(CollageElement o1, CollageElement o2) {
        // Ascending by index; Integer.compare stays correct where subtraction could overflow.
        return Integer.compare(o1.index, o2.index);
    }
}
