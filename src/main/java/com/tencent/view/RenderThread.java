package com.tencent.view;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one thread that renders off screen; tasks run in the order they are posted.
 */
public class RenderThread {

    private static final RenderThread INSTANCE = new RenderThread();

    private final ExecutorService thread = Executors.newSingleThreadExecutor();

    public static RenderThread getInstance() {
        return INSTANCE;
    }

    /**
     * Readies the thread's render environment; the engine here renders with no GL environment,
     * so there is nothing to set up and any call may repeat.
     */
    public void prepare() {
    }

    public void post(Runnable task) {
        thread.execute(task);
    }
}
