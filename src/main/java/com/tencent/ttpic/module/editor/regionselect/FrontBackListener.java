package com.tencent.ttpic.module.editor.regionselect;

/**
 * Told by a region editor when its selection changes, and when it starts or ends work or waits.
 */
public interface FrontBackListener {

    void onStateChanged();

    default void onProcessingChanged(boolean processing) {
    }

    default void onWaitingChanged(boolean waiting) {
    }
}
