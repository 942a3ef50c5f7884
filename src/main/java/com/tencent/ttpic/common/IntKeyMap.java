package com.tencent.ttpic.common;

import android.util.SparseArray;

/**
 * Values by int key, as the collage templates give their attributes.
 */
public class IntKeyMap extends SparseArray<Object> {
}
