package com.tencent.ttpic.module.cosmetics;

import com.tencent.ttpic.util.cache.MemoryCache;
import com.tencent.ttpic.util.material.MaterialPackage;

/**
 * A bounded cache of MaterialPackage values keyed by string. The typed entryRemoved only forwards
 * to MemoryCache, so removal adds no cleanup here.
 */
class MaterialCacheAdapter extends MemoryCache
{

    MaterialCacheAdapter(CosmeticsController cosmeticsController, int maxCount)
    {
        super(maxCount);
        this.owner = cosmeticsController;
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue)
    {
        entryRemoved(evicted, (String)key, (MaterialPackage)oldValue, (MaterialPackage)newValue);
    }

    protected void entryRemoved(boolean evicted, String key, MaterialPackage oldValue, MaterialPackage newValue)
    {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }

    final CosmeticsController owner;
}
