/*
 * Accepts every gesture start, never asks the detector to move its reference event, and does
 * nothing at gesture end.
 */
package com.tencent.ttpic.module.editor;

/**
 * 最基础的多指手势实现
 */

public class DefaultGestureListener implements GestureListener {

    @Override
    public boolean onBegin(TwoPointerGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(TwoPointerGestureDetector detector) {
        return false;
    }

    @Override
    public void onEnd(TwoPointerGestureDetector detector) {

    }
}
