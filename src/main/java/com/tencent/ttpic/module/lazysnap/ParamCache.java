/*
 * A MemoryCache of parsed materials keyed by material key, built with the size the manager passes,
 * which is 10. The untyped entryRemoved casts its arguments and forwards to the typed overload,
 * which hands the removal back to MemoryCache.
 */
package com.tencent.ttpic.module.lazysnap;

import com.tencent.ttpic.util.cache.MemoryCache;
import com.tencent.ttpic.util.material.FilterMaterial;

class ParamCache extends MemoryCache {
    final LazySnapManager owner;

    ParamCache(LazySnapManager owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        this.entryRemoved(evicted, (String) key, (FilterMaterial) oldValue, (FilterMaterial) newValue);
    }

    protected void entryRemoved(boolean evicted, String key, FilterMaterial param, FilterMaterial newValue) {
        super.entryRemoved(evicted, key, param, newValue);
    }
}
