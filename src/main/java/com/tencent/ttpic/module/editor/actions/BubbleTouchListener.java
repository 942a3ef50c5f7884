/*
 * Touch handler for the bubble view that selects, drags, turns, scales, snaps and taps bubbles,
 * reading and writing the view's selection, touch state and press flags. A down event picks the
 * bubble under the finger. Each move compares against state saved from the previous move, so the
 * first move after a down or a change in finger count only records a baseline. One finger drags
 * the selected bubble, or in touch state 3 turns and scales it about its center; two fingers pan,
 * turn and scale it about their midpoint. On up, the bubble snaps toward a right angle and a short
 * tap runs the action chosen by touch state.
 */
package com.tencent.ttpic.module.editor.actions;

import android.view.MotionEvent;
import android.view.View;

class BubbleTouchListener implements View.OnTouchListener {

    final TextBubbleView bubbleView;
    /**
     * Finger position at the previous event, used for one-finger drag deltas.
     */
    float lastTouchX;
    float lastTouchY;
    //用上下文管理两点间的缩放与旋转
    float lastSpanDx;
    float lastSpanDy;
    float lastSpan;
    /**
     * Vector between the two fingers and their midpoint at the previous two-finger move.
     */
    float pinchDx;
    float pinchDy;
    float pinchCenterX;
    float pinchCenterY;
    /**
     * Finger count at the previous event; a change resets lastSpan.
     */
    int lastPointerCount;

    BubbleTouchListener(final TextBubbleView bubbleView) {
        this.bubbleView = bubbleView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent m) {
        switch (m.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                bubbleView.downX = m.getX();
                bubbleView.downY = m.getY();
                lastTouchX = bubbleView.downX;
                lastTouchY = bubbleView.downY;
                lastSpan = 0;
                lastPointerCount = 1;

                // The result is compared with -1 throughout as meaning no selection, and the view
                // is told of the new selection either way.
                bubbleView.selectedIndex = bubbleView.findBubbleAt((int) bubbleView.downX, (int) bubbleView.downY);
                bubbleView.onBubbleSelected(bubbleView.selectedIndex);
                bubbleView.invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // A finger landing or lifting starts the span anew: the rotate handle and the
                // pinch measure different vectors.
                if (m.getPointerCount() != lastPointerCount) {
                    lastPointerCount = m.getPointerCount();
                    lastSpan = 0;
                }
                //单指为移动或旋转缩放， 双指为旋转缩放
                if (m.getPointerCount() == 1) {
                    float x = m.getX();
                    float y = m.getY();
                    if (bubbleView.selectedIndex != -1) {
                        // In touch state 3 the finger acts as a handle, and its vector from the
                        // bubble center sets rotation and scale.
                        if (bubbleView.touchState == 3) {
                            // A finger within centerTouchRadius of the center drops to state 1,
                            // which is dragging, and returns before lastTouchX and lastTouchY are
                            // updated.
                            if (Math.pow((x - bubbleView.bubbles.get(bubbleView.selectedIndex).picCenter.x), 2) + Math.pow(y - bubbleView.bubbles.get(bubbleView.selectedIndex).picCenter.y, 2) < bubbleView.centerTouchRadius * bubbleView.centerTouchRadius) {
                                bubbleView.touchState = 1;
                                return true;
                            }
                            float touchDx = x - bubbleView.bubbles.get(bubbleView.selectedIndex).picCenter.x;
                            float touchDy = y - bubbleView.bubbles.get(bubbleView.selectedIndex).picCenter.y;
                            float span = (float) Math.sqrt(touchDx * touchDx + touchDy * touchDy);
                            float x0 = bubbleView.bubbles.get(bubbleView.selectedIndex).picCenter.x;
                            float y0 = bubbleView.bubbles.get(bubbleView.selectedIndex).picCenter.y;

                            float lastSpanLen = (float) Math.sqrt(lastSpanDx * lastSpanDx + lastSpanDy * lastSpanDy);
                            if (span != 0) {
                                // The cross product of the old and new vectors, divided by the
                                // product of their lengths, is the sine of the angle between them,
                                // so asin gives a signed step of -90 to 90 degrees. For example,
                                // from (10, 0) to (0, 10) the sine is 100 / 100 and the step is
                                // 90.
                                float rotation = (float) (Math.asin((lastSpanDx * touchDy - lastSpanDy * touchDx) / (lastSpanLen * span)) * 180 / Math.PI);
                                // lastSpan is 0 on the first move after a down or a finger-count
                                // change, so that move only records the vector.
                                if (lastSpan != 0) {
                                    BubbleItem info = bubbleView.bubbles.get((int) bubbleView.selectedIndex);
                                    if (info != null) {
                                        // rotate only tracks the angle used for snapping, while
                                        // rotateAbout turns the matrices; both must run for the
                                        // two to agree.
                                        info.rotate(rotation);
                                        info.rotateAbout(rotation, x0, y0);
                                        // A span going from 100 to 120 gives scaling 1.2; scale
                                        // grows without a clamp, while scaleAbout clamps its own
                                        // picScale.
                                        float scaling = span / lastSpan;
                                        info.scale *= scaling;
                                        info.scaleAbout(scaling, x0, y0);
                                    }
                                    bubbleView.invalidate();
                                }
                            }
                            lastSpan = span;
                            lastSpanDx = touchDx;
                            lastSpanDy = touchDy;
                            // rotatePressed stays true until the up event clears it.
                            bubbleView.rotatePressed = true;

                        } else {
                            float dx = x - lastTouchX;
                            float dy = y - lastTouchY;
                            // 30 * 30 * 36 is 180 squared, so a jump of 180 px or more between
                            // events is not applied as a drag.
                            if (dx * dx + dy * dy < 30 * 30 * 36) {
                                BubbleItem info = bubbleView.bubbles.get((int) bubbleView.selectedIndex);
                                info.translate(dx, dy);
                            }
                            bubbleView.invalidate();
                        }
                    }
                    lastTouchX = x;
                    lastTouchY = y;

                } else if (m.getPointerCount() == 2) {
                    float x1 = m.getX(0);
                    float y1 = m.getY(0);
                    float x2 = m.getX(1);
                    float y2 = m.getY(1);

                    float dx = x1 - x2;
                    float dy = y1 - y2;
                    float span = (float) Math.sqrt(dx * dx + dy * dy);
                    float scx = (x1 + x2) / 2;
                    float scy = (y1 + y2) / 2;

                    float lastSpanLen = (float) Math.sqrt(pinchDx * pinchDx + pinchDy * pinchDy);
                    if (span != 0) {
                        // Uses the same signed-angle formula as the one-finger branch, applied to
                        // the vector between the two fingers.
                        float rotation = (float) (Math.asin((pinchDx * dy - pinchDy * dx) / (lastSpanLen * span)) * 180 / Math.PI);
                        if (bubbleView.selectedIndex != -1 && lastSpan != 0) {
                            BubbleItem info = bubbleView.bubbles.get((int) bubbleView.selectedIndex);
                            if (info != null) {
                                // The midpoint's shift since the last move pans the bubble before
                                // it is turned and scaled about the current midpoint.
                                info.translate((x1 + x2) / 2 - pinchCenterX, (y1 + y2) / 2 - pinchCenterY);
                                info.rotate(rotation);
                                info.rotateAbout(rotation, scx, scy);
                                float scaling = span / lastSpan;
                                info.scale *= scaling;
                                info.scaleAbout(scaling, scx, scy);
                            }
                            bubbleView.invalidate();
                        }
                    }
                    // lastSpan is shared with the one-finger branch, which is why a change of
                    // the pointer count resets it.
                    lastSpan = span;
                    pinchDx = dx;
                    pinchDy = dy;
                    // These equal scx and scy, recomputed from the event.
                    pinchCenterX = (m.getX(0) + m.getX(1)) / 2;
                    pinchCenterY = (m.getY(0) + m.getY(1)) / 2;
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // Any pressed button highlight is cleared and redrawn on release.
                if (bubbleView.rotatePressed || bubbleView.deletePressed || bubbleView.flipPressed || bubbleView.editPressed) {
                    bubbleView.deletePressed = false;
                    bubbleView.rotatePressed = false;
                    bubbleView.flipPressed = false;
                    bubbleView.editPressed = false;
                    bubbleView.invalidate();
                }
                if (bubbleView.selectedIndex != -1) {
                    float xUp = m.getX();
                    float yUp = m.getY();
                    BubbleItem info = bubbleView.bubbles.get((int) bubbleView.selectedIndex);
                    //看是否需要旋转到水平或垂直位置
                    if (info != null) {
                        // getSnapRotation returns the step that reaches the nearest multiple of 90
                        // when within 3 degrees of it, and 0 otherwise.
                        float rotation = info.getSnapRotation();
                        if (rotation != 0) {
                            float cx = info.picCenter.x;
                            float cy = info.picCenter.y;
                            info.rotate(rotation);
                            info.rotateAbout(rotation, cx, cy);
                        }
                    }
                    // A release within 10 px of the down point counts as a tap; anything farther
                    // is a drag and only resets touch state to 1.
                    if (Math.pow(xUp - bubbleView.downX, 2) + Math.pow(yUp - bubbleView.downY, 2) < 10 * 10) {
                        if (bubbleView.editDialog != null) {
                            bubbleView.editDialog.dismiss();
                        }
                        // Touch state picks the tap's action: 4 deletes the bubble, 5 flips it, 3
                        // falls back to 1, and 2 opens the text edit dialog with the bubble's
                        // text.
                        if (bubbleView.touchState == 4) {
                            bubbleView.deleteSelectedBubble();
                            bubbleView.selectedIndex = -1;
                        } else if (bubbleView.touchState == 5) {
                            float cx = bubbleView.bubbles.get((int) bubbleView.selectedIndex).initCenterX;
                            float cy = bubbleView.bubbles.get((int) bubbleView.selectedIndex).initCenterY;
                            // flipMode cycles from 0 to 3. Even modes apply a horizontal flip and
                            // odd modes a vertical one, and 4 wraps to 0, so four taps restore the
                            // first look; the pivot is the center recorded at load.
                            switch (bubbleView.bubbles.get((int) bubbleView.selectedIndex).flipMode) {
                                case 0:
                                case 2:
                                    bubbleView.bubbles.get((int) bubbleView.selectedIndex).flipMode += 1;
                                    bubbleView.bubbles.get((int) bubbleView.selectedIndex).flip(false, cx, cy);
                                    break;
                                case 1:
                                case 3:
                                    bubbleView.bubbles.get((int) bubbleView.selectedIndex).flipMode += 1;
                                    if (bubbleView.bubbles.get((int) bubbleView.selectedIndex).flipMode == 4) {
                                        bubbleView.bubbles.get((int) bubbleView.selectedIndex).flipMode = 0;
                                    }
                                    bubbleView.bubbles.get((int) bubbleView.selectedIndex).flip(true, cx, cy);
                                    break;
                            }
                        } else if (bubbleView.touchState == 3) {
                            bubbleView.touchState = 1;
                        } else if (bubbleView.touchState == 2) {
                            bubbleView.editDialog = bubbleView.showTextEditDialog(bubbleView.getContext(), bubbleView.bubbles.get((int) bubbleView.selectedIndex).text);

                        } else if (bubbleView.touchState != 1 && bubbleView.touchState == 4) {
                            bubbleView.touchState = 0;
                        }
                        //将点中的对话框置为最上层
                        bubbleView.setAsTop(bubbleView.selectedIndex);
                        bubbleView.invalidate();
                    } else {
                        bubbleView.touchState = 1;
                    }
                    return true;
                } else { // 触摸在空白区域
                    // A touch that ends with no selection clears touch state, tells the listener
                    // to cancel and reports the event as unhandled.
                    bubbleView.touchState = 0;
                    if (bubbleView.bubbleListener != null) {
                        bubbleView.bubbleListener.onCancel();
                    }
                    return false;
                }
            }
        }
        // Other actions, including cancel and the pointer down and up actions that getAction
        // reports with an index, fall through to false.
        return false;
    }
}
