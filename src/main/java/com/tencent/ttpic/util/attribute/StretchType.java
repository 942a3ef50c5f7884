package com.tencent.ttpic.util.attribute;

/**
 * How a template image fills its element (attribute 201): stretched whole, or cut in nine with
 * the centre and edges tiled or scaled.
 */
public enum StretchType {
    ORIGIN, TILE, SCALE;

    public int getValue() {
        return ordinal();
    }
}
