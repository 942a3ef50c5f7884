/*
 * Sorts collage nodes by ascending zIndex, so the lowest value comes first.
 */
package com.tencent.ttpic.module.collage;

import com.tencent.ttpic.module.collage.model.CollageNode;
import java.util.Comparator;

final class NodeZIndexComparator implements Comparator<CollageNode> {
    @Override
    public int compare(CollageNode o1, CollageNode o2) {
        // Long.compare keeps the sign correct without subtracting.
        return Long.compare(o1.zIndex, o2.zIndex);
    }
}
