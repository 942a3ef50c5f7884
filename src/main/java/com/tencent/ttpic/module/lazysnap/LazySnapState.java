package com.tencent.ttpic.module.lazysnap;

/**
 * What the finger took on the placed picture: -1 nothing yet, 0 outside it, 1 its body, 2 the
 * mirror handle, 3 the scale handle.
 */
class LazySnapState {

    static int touchTarget = -1;
}
