package com.tencent.ttpic.util.cache;

import android.util.LruCache;

/**
 * A cache of a set number of entries, the least recently used dropped first.
 */
public class MemoryCache extends LruCache {

    public MemoryCache(int maxSize) {
        super(maxSize);
    }
}
