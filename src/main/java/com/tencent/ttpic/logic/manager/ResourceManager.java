/*
 * One process-wide instance, built when the class loads, hands out the collage cache and runs
 * tasks on a single worker thread.
 */
package com.tencent.ttpic.logic.manager;

import com.tencent.ttpic.util.cache.CollageCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared resources: a background worker for file writes, and the collage's cache.
 */
public class ResourceManager {

    private static final ResourceManager INSTANCE = new ResourceManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final CollageCache collageCache = new CollageCache();

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    public CollageCache getCollageCache() {
        return collageCache;
    }

    /**
     * Tasks run one at a time on that thread, in the order they were given.
     */
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
