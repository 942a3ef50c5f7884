package com.tencent.ttpic.util.attribute;

import com.tencent.ttpic.common.IntKeyMap;

/**
 * Reads a number attribute; a missing one, or one of no map, is 0.
 */
public class AttributeUtil {

    public static double getDouble(IntKeyMap map, int key) {
        Object value = map == null ? null : map.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public static int getInt(IntKeyMap map, int key) {
        Object value = map == null ? null : map.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public static float getFloat(IntKeyMap map, int key) {
        return (float) getDouble(map, key);
    }
}
