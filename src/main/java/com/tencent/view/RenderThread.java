package com.tencent.view;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one thread that renders off screen; tasks run in the order they are posted.
 */
public class RenderThread {

    private static final RenderThread INSTANCE = new RenderThread();

    private final ExecutorService thread = Executors.newSingleThreadExecutor();

    private boolean prepared;

    public static RenderThread getInstance() {
        return INSTANCE;
    }

    /** Sets up the render environment once; later calls do nothing. */
    public synchronized void prepare() {
        if (!prepared) {
            prepared = true;
        }
    }

    public void post(Runnable task) {
        thread.execute(task);
    }
}
