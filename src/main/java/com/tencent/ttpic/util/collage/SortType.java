package com.tencent.ttpic.util.collage;

/**
 * How a collage orders its photos: as picked, by date, or by time of day.
 */
public enum SortType {
    DEFAULT, DATE, TIME;

    public int value() {
        return ordinal();
    }
}
