/*
 * Empty implementation of both GestureDetector listener interfaces. Every callback does nothing,
 * and each boolean callback returns false to report the event as not consumed. A subclass
 * overrides only the callbacks it needs.
 */
package com.tencent.ttpic.module.crop;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SimpleGestureListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener  {
    public SimpleGestureListener() {
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * onLongPress and onShowPress return void, so they report nothing about consumption.
     */
    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
