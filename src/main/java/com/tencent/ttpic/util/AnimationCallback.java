package com.tencent.ttpic.util;

/**
 * The steps of a show or hide animation: it starts, the old view hides, and it ends.
 */
public interface AnimationCallback {

    void onStart();

    void onHide();

    void onEnd();
}
