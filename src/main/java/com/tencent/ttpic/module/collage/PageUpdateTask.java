package com.tencent.ttpic.module.collage;

import java.util.ArrayList;

/**
 * Hands the paths a save wrote (null when it failed) to the screen, on its handler's thread.
 */
class PageUpdateTask implements Runnable {

    final PageLoadTask task;
    final ArrayList paths;

    PageUpdateTask(PageLoadTask task, ArrayList paths) {
        this.task = task;
        this.paths = paths;
    }

    @Override
    public void run() {
        task.activity.onSaved(paths);
    }
}
