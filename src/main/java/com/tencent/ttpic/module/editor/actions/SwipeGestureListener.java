/*
 * Gesture callbacks for TouchView. A fling becomes one of four swipe callbacks when it is fast
 * enough, mostly along one axis and long enough. A single tap is mapped to image coordinates and
 * passed to the point listener.
 */
package com.tencent.ttpic.module.editor.actions;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    final TouchView view;
    /**
     * Holds the constructor's minMoveDistance but is compared against fling velocity in pixels per
     * second.
     */
    final int minVelocity;

    SwipeGestureListener(final TouchView view, final int minMoveDistance) {
        super();
        this.view = view;
        this.minVelocity = minMoveDistance;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // don't return false here or else none of the other
        // gestures will work
        return true;
    }

    // 在Up事件发生后有效，ACTION_UP：用户移动的速度超过了一个很小的临界值则立刻改用“Fling 事件”代替“Scroll 事件”
    // ACTION_MOVE：当用户手指在屏幕上迅速划动，会产生“Fling 事件”
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // With no swipe listener set, the fling is still reported as consumed.
        if (this.view.swipeListener == null) {
            return true;
        }

        final float absVelocityX = Math.abs(velocityX);
        final float absVelocityY = Math.abs(velocityY);
        final float distanceX = e2.getX() - e1.getX();
        final float distanceY = e2.getY() - e1.getY();
        // Both values are a quarter of the view size: a 1080 px wide view needs more than 270 px
        // of horizontal travel.
        final int halfScreenWidth = this.view.getWidth() / 4;
        final int halfScreenHeight = this.view.getHeight() / 4;

        // Horizontal directions are tested before vertical ones and at most one callback fires; a
        // diagonal fling with equal speed on both axes fires none.
        if (velocityX > this.minVelocity && absVelocityY < absVelocityX // swipe
                // to
                // right
                && distanceX > halfScreenWidth) {
            this.view.swipeListener.onSwipeRight();

        } else if (velocityX < -this.minVelocity && absVelocityY < absVelocityX // swipe
                // to
                // left
                && distanceX < -halfScreenWidth) {
            this.view.swipeListener.onSwipeLeft();

        } else if (velocityY < -this.minVelocity && absVelocityX < absVelocityY // swipe
                // to
                // up
                && distanceY < -halfScreenHeight) {
            this.view.swipeListener.onSwipeUp();

        } else if (velocityY > this.minVelocity && absVelocityX < absVelocityY // swipe
                // to
                // down
                && distanceY > halfScreenHeight) {
            this.view.swipeListener.onSwipeDown();
        }

        return true; // indicate event was handled
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (this.view.pointListener != null) {
            PointF p = new PointF();
            // mapToImage writes the converted point into p.
            this.view.mapToImage(e.getX(), e.getY(), p);
            this.view.pointListener.onPointSelected(p);
        }
        return true;
    }
}
