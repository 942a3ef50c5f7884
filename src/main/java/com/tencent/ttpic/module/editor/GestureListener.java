package com.tencent.ttpic.module.editor;

/**
 * Callbacks from TwoPointerGestureDetector. onScale and onEnd are only called while the last
 * onBegin returned true.
 */
public interface GestureListener {
    /**
     * Gesture start
     *
     * @param detector the detector reporting the gesture
     * @return Return true to start tracking the gesture.
     */
    boolean onBegin(TwoPointerGestureDetector detector);

    /**
     * Gesture process
     *
     * @param detector the detector reporting the gesture
     * @return Return true to take the current event as the new reference event.
     */
    boolean onScale(TwoPointerGestureDetector detector);

    /**
     * Gesture end
     *
     * @param detector the detector reporting the gesture
     */
    void onEnd(TwoPointerGestureDetector detector);
}
