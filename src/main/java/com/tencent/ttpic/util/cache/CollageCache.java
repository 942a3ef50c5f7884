package com.tencent.ttpic.util.cache;

import android.graphics.drawable.BitmapDrawable;

import com.tencent.ttpic.module.collage.model.CollageCategory;

/**
 * The collage's template images by path, and its parsed templates by collage and key; a template
 * dropped for room releases its styles.
 */
public class CollageCache {

    private final MemoryCache drawables = new MemoryCache(32);

    private final MemoryCache collages = new MemoryCache(8) {
        @Override
        protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
            if (evicted) {
                ((CollageCategory) oldValue).releaseStyles();
            }
        }
    };

    public BitmapDrawable getDrawable(String path) {
        return (BitmapDrawable) drawables.get(path);
    }

    public void putDrawable(String path, BitmapDrawable drawable) {
        drawables.put(path, drawable);
    }

    /** Null for a null key. */
    public CollageCategory getCollage(int owner, String key) {
        return key == null ? null : (CollageCategory) collages.get(owner + "/" + key);
    }

    public void putCollage(int owner, String key, CollageCategory collage) {
        collages.put(owner + "/" + key, collage);
    }
}
