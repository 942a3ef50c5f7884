package com.tencent.ttpic.logic.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared resources: a background worker for file writes.
 */
public class ResourceManager {

    private static final ResourceManager INSTANCE = new ResourceManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
