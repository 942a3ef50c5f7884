package com.tencent.ttpic.module.lazysnap;

/**
 * Told when the placed picture changed, so that its host draws again.
 */
public interface RedrawListener {

    void onRedraw();
}
