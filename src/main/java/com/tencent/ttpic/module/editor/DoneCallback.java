package com.tencent.ttpic.module.editor;

/**
 * Told on the UI thread when a history step has finished, and whether it succeeded.
 */
public interface DoneCallback {

    void onDone(boolean success);
}
