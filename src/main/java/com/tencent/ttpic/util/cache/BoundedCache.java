package com.tencent.ttpic.util.cache;

/**
 * A cache of a set number of entries, as the makeup screen names it.
 */
public class BoundedCache extends MemoryCache {

    public BoundedCache(int maxCount) {
        super(maxCount);
    }
}
