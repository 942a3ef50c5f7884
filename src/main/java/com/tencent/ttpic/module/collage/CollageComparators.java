package com.tencent.ttpic.module.collage;

import java.util.Comparator;

/**
 * The orders of a style's nodes (by order to prepare and save them, by zIndex to draw them) and
 * of its elements (by index, then by zIndex once laid out).
 */
public final class CollageComparators {

    public static final Comparator PREPARE_ORDER = new NodeOrderComparator();
    public static final Comparator SAVE_ORDER = PREPARE_ORDER;
    public static final Comparator LAYER_ORDER = new NodeZIndexComparator();
    public static final Comparator TEXT_ORDER = new ElementIndexComparator();
    public static final Comparator TEXT_POSITION_ORDER = new ElementZIndexComparator();
}
