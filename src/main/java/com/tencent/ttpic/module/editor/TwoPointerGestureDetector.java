/*
 * Tracks a primary and a secondary pointer from touch events and reports their gesture to a
 * GestureListener through begin, scale and end calls. A gesture starts only when both pointers lie
 * inside the screen less an edge margin; until then two-pointer mode waits and swaps in other
 * inside pointers on moves. While active, each move is measured against a stored start event,
 * which is replaced only when onScale returns true. Extra fingers going down or up end the gesture
 * and may begin a new one on a substitute pointer. Once finished, events are ignored until the
 * next ACTION_DOWN.
 */
package com.tencent.ttpic.module.editor;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class TwoPointerGestureDetector {

    private final Context context;

    private final GestureListener listener;

    /**
     * Midpoint of the two tracked pointers in the event's local coordinates. While waiting it is
     * the lone inside pointer's position, and it is -1 when neither pointer is inside.
     */
    private float focusX;

    private float focusY;

    /**
     * Vector from the primary to the secondary pointer in the start event; spanX and spanY hold
     * the same vector for the latest event.
     */
    private float prevSpanX;

    private float prevSpanY;

    private float spanX;

    private float spanY;

    private float prevAngle;

    private long timeDelta;

    /**
     * Sum of both pointers' pressures in the start event; currentPressure is the same sum for the
     * latest event, and their ratio gates onScale.
     */
    private float startPressure;

    private float currentPressure;

    private float prevDistance;

    private float prevRatio;

    /**
     * Pointer ids, not indexes, of the tracked pair; -1 means no pointer is tracked in that role.
     */
    private int primaryPointerId;

    private int secondaryPointerId;

    /**
     * Right and bottom bounds of the inside area: display width and height minus edgeSlop, set on
     * each inactive pointer-down.
     */
    private float maxX;

    private float maxY;

    private boolean active;

    /**
     * Reference event for span and pressure measurements; the detector owns this copy and recycles
     * it when replacing or resetting.
     */
    private MotionEvent startEvent;

    private MotionEvent lastEvent;

    /**
     * Set while two pointers are down but at least one lies outside the inside area, so that moves
     * are checked until both are inside.
     */
    private boolean twoPointerMode;

    private boolean finished;

    /**
     * Decides which old id stays primary when an active gesture gets a new pointer: the primary if
     * true, otherwise the secondary.
     */
    private boolean primaryIsFirst;

    /**
     * Width in pixels of the screen border where pointers do not count as inside, taken from
     * ViewConfiguration for this context.
     */
    private final float edgeSlop;

    public TwoPointerGestureDetector(Context context, GestureListener listener) {
        ViewConfiguration config = ViewConfiguration.get(context);
        this.edgeSlop = config.getScaledEdgeSlop();
        this.context = context;
        this.listener = listener;
    }

    /**
     * Approximates a pointer's screen X. A negative argument gives Float.MIN_VALUE, the smallest
     * positive float, which reads as outside for any positive slop. An argument of 0 gives raw X.
     * Otherwise the first pointer's raw-minus-local offset is added to getX at that index: raw 500
     * and local 300 give an offset of 200, so local 100 maps to 300.
     */
    private static float getRawXOfPointer(MotionEvent event, int pointerId) {
        if (pointerId < 0) {
            return Float.MIN_VALUE;
        }
        if (pointerId == 0) {
            return event.getRawX();
        }
        float rawX = event.getRawX() - event.getX();
        return rawX + event.getX(pointerId);
    }

    /**
     * Returns the first pointer index whose screen position lies within edgeSlop to maxX and
     * edgeSlop to maxY, skipping currentId and initialId's index, or -1 if none does. A negative
     * initialId skips nothing extra, since no pointer has that id. Until a pointer-down sets maxX
     * and maxY they are 0, so no pointer qualifies.
     */
    private int findOtherPointer(MotionEvent event, int initialId, int currentId) {
        int size = event.getPointerCount();
        int initialIndex = event.findPointerIndex(initialId);
        for (int i = 0; i < size; i++) {
            if (i != currentId && i != initialIndex) {
                float startSlop = edgeSlop;
                float x = getRawXOfPointer(event, i);
                float y = getRawYOfPointer(event, i);
                if (x >= startSlop && y >= startSlop && x <= this.maxX && y <= this.maxY) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static float getRawYOfPointer(MotionEvent event, int pointerId) {
        if (pointerId < 0) {
            return Float.MIN_VALUE;
        }
        if (pointerId == 0) {
            return event.getRawY();
        }
        float rawY = event.getRawY() - event.getY();
        return rawY + event.getY(pointerId);
    }

    /**
     * Copies the event as lastEvent and measures both tracked pointers against startEvent. If
     * either id is missing from either event, the gesture is marked finished and onEnd runs if it
     * was active, leaving the earlier measurements in place.
     */
    private void updatePointerState(MotionEvent event) {
        if (lastEvent != null) {
            lastEvent.recycle();
        }
        lastEvent = MotionEvent.obtain(event);
        prevAngle = -1;
        prevDistance = -1;
        prevRatio = -1;

        MotionEvent prev = startEvent;
        int pridx = prev.findPointerIndex(primaryPointerId);
        int sdix = prev.findPointerIndex(secondaryPointerId);
        int cpridx = event.findPointerIndex(primaryPointerId);
        int csdidx = event.findPointerIndex(secondaryPointerId);
        if (pridx < 0 || sdix < 0 || cpridx < 0 || csdidx < 0) {
            finished = true;
            if (active) {
                listener.onEnd(this);
            }
            return;
        }
        float px0 = prev.getX(pridx);
        float py0 = prev.getY(pridx);
        float px1 = prev.getX(sdix);
        float py1 = prev.getY(sdix);
        float cx0 = event.getX(cpridx);
        float cy0 = event.getY(cpridx);
        float cx1 = event.getX(csdidx);
        float cy1 = event.getY(csdidx);
        float pvx = px1 - px0;
        float pvy = py1 - py0;
        float cvx = cx1 - cx0;
        float cvy = cy1 - cy0;
        prevSpanX = pvx;
        prevSpanY = pvy;
        spanX = cvx;
        spanY = cvy;

        // Focus is the midpoint of the current pair: a primary at (100, 200) and a secondary at
        // (300, 400) give span (200, 200) and focus (200, 300).
        focusX = cx0 + cvx * 0.5f;
        focusY = cy0 + cvy * 0.5f;
        timeDelta = event.getEventTime() - prev.getEventTime();

        currentPressure = event.getPressure(cpridx) + event.getPressure(csdidx);
        startPressure = prev.getPressure(pridx) + prev.getPressure(sdix);
    }

    private void reset() {
        if (startEvent != null) {
            startEvent.recycle();
            startEvent = null;
        }
        if (lastEvent != null) {
            lastEvent.recycle();
            lastEvent = null;
        }
        twoPointerMode = false;
        active = false;
        primaryPointerId = -1;
        secondaryPointerId = -1;
        finished = false;
    }

    /**
     * Signed horizontal distance from the primary to the secondary pointer in the latest measured
     * event; it is negative when the secondary is to the left.
     */
    public float getSpanX() {
        return spanX;
    }

    public float getSpanY() {
        return spanY;
    }

    /**
     * Returns false for events that arrive after the gesture finished, and for a waiting
     * pointer-up whose other tracked pointer is missing. Otherwise it returns true, even if the
     * gesture finishes during this event.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            reset();
        }
        if (finished) {
            return false;
        }

        if (active) {
            switch (action) {
                case MotionEvent.ACTION_UP: {
                    reset();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    updatePointerState(event);
                    // If both pressure sums are zero, the ratio is NaN and the comparison below
                    // fails, so the reference stays.
                    float pressureRatio = currentPressure / startPressure;
                    // The reference moves forward only when pressure is above two-thirds of the
                    // start value and the listener asks for it. A gesture that just ended is not
                    // scaled.
                    if (!finished && pressureRatio > 0.67f && listener.onScale(this)) {
                        startEvent.recycle();
                        startEvent = MotionEvent.obtain(event);
                        break;
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // A further finger ends the current gesture at once. A fresh gesture is then
                    // started with the new pointer as secondary, after the old ids are saved,
                    // because reset clears them to -1.
                    listener.onEnd(this);
                    int pridx = primaryPointerId;
                    int sdidx = secondaryPointerId;
                    reset();
                    startEvent = MotionEvent.obtain(event);
                    primaryPointerId = primaryIsFirst ? pridx : sdidx;
                    secondaryPointerId = event.getPointerId(event.getActionIndex());
                    primaryIsFirst = false;
                    int primaryIndex = event.findPointerIndex(primaryPointerId);
                    // If the kept primary is not in this event, or is the new pointer itself, an
                    // inside pointer replaces it. In both cases the new pointer's index is the one
                    // skipped: once through initialId and once through currentId.
                    if (primaryIndex < 0 || primaryPointerId == secondaryPointerId) {
                        primaryIndex = findOtherPointer(event, primaryPointerId == secondaryPointerId ? -1 : secondaryPointerId, primaryIndex);
                        primaryPointerId = event.getPointerId(primaryIndex);
                    }
                    updatePointerState(event);
                    active = listener.onBegin(this);
                    break;
                }
                // The count includes the pointer going up, so more than two means a replacement
                // may be available.
                case MotionEvent.ACTION_POINTER_UP: {
                    int count = event.getPointerCount();
                    int index = event.getActionIndex();
                    int droppedId = event.getPointerId(index);
                    boolean handled = false;
                    if (count > 2) {
                        // When a tracked pointer lifts and an inside pointer remains, the gesture
                        // restarts on the substitute; with no substitute it is handled as the
                        // final lift below. An untracked pointer lifting only renews the
                        // reference.
                        if (droppedId == primaryPointerId) {
                            int nextIdx = findOtherPointer(event, secondaryPointerId, index);
                            if (nextIdx >= 0) {
                                listener.onEnd(this);
                                primaryPointerId = event.getPointerId(nextIdx);
                                primaryIsFirst = true;
                                startEvent = MotionEvent.obtain(event);
                                updatePointerState(event);
                                active = listener.onBegin(this);
                            } else {
                                handled = true;
                            }
                        } else if (droppedId == secondaryPointerId) {
                            int nextIdx = findOtherPointer(event, primaryPointerId, index);
                            if (nextIdx >= 0) {
                                listener.onEnd(this);
                                secondaryPointerId = event.getPointerId(nextIdx);
                                primaryIsFirst = false;
                                startEvent = MotionEvent.obtain(event);
                                updatePointerState(event);
                                active = listener.onBegin(this);
                            } else {
                                handled = true;
                            }
                        }
                        startEvent.recycle();
                        startEvent = MotionEvent.obtain(event);
                        updatePointerState(event);
                    } else {
                        handled = true;
                    }

                    // The gesture ends and the detector falls back to idle with the remaining
                    // pointer kept as primary, so a new finger can form a fresh pair; focus stays
                    // at that pointer's position.
                    if (handled) {
                        updatePointerState(event);
                        int remainingId = droppedId == primaryPointerId ? secondaryPointerId : primaryPointerId;
                        int pointerIndex = event.findPointerIndex(remainingId);
                        focusX = event.getX(pointerIndex);
                        focusY = event.getY(pointerIndex);
                        listener.onEnd(this);
                        reset();
                        primaryPointerId = remainingId;
                        primaryIsFirst = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    listener.onEnd(this);
                    reset();
                    break;
                }
            }
        } else {
            switch (action) {
                // Records the first finger as primary; the pair is not formed until a second
                // pointer goes down.
                case MotionEvent.ACTION_DOWN: {
                    primaryPointerId = event.getPointerId(0);
                    primaryIsFirst = true;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    reset();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Waiting for both pointers to be inside the edge bounds: each move re-checks
                    // them and swaps an outside pointer for another inside one when possible.
                    if (twoPointerMode) {
                        float startSlop = edgeSlop;
                        float x0 = maxX;
                        float y0 = maxY;
                        int pridx = event.findPointerIndex(primaryPointerId);
                        int sdidx = event.findPointerIndex(secondaryPointerId);
                        float px0x = getRawXOfPointer(event, pridx);
                        float py0x = getRawYOfPointer(event, pridx);
                        float px1x = getRawXOfPointer(event, sdidx);
                        float py1x = getRawYOfPointer(event, sdidx);
                        boolean px0out = px0x < startSlop || py0x < startSlop || px0x > x0 || py0x > y0;
                        boolean px1out = px1x < startSlop || py1x < startSlop || px1x > x0 || py1x > y0;
                        if (px0out) {
                            int nextIdx = findOtherPointer(event, secondaryPointerId, pridx);
                            if (nextIdx >= 0) {
                                primaryPointerId = event.getPointerId(nextIdx);
                                px0x = getRawXOfPointer(event, nextIdx);
                                py0x = getRawYOfPointer(event, nextIdx);
                                pridx = nextIdx;
                                px0out = false;
                            }
                        }
                        if (px1out) {
                            int nextIdx = findOtherPointer(event, primaryPointerId, sdidx);
                            if (nextIdx >= 0) {
                                secondaryPointerId = event.getPointerId(nextIdx);
                                px1x = getRawXOfPointer(event, nextIdx);
                                py1x = getRawYOfPointer(event, nextIdx);
                                sdidx = nextIdx;
                                px1out = false;
                            }
                        }
                        // While one or both pointers remain outside, focus follows the inside
                        // pointer, or is -1 with none, and no gesture starts.
                        if (px0out && px1out) {
                            focusX = -1;
                            focusY = -1;
                            break;
                        }
                        if (px0out) {
                            focusX = event.getX(sdidx);
                            focusY = event.getY(sdidx);
                            break;
                        }
                        if (px1out) {
                            focusX = event.getX(pridx);
                            focusY = event.getY(pridx);
                            break;
                        }
                        twoPointerMode = false;
                        active = listener.onBegin(this);
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // The inside area is recomputed from the current display size; for example, a
                    // 1080 by 1920 display with a 24 pixel slop gives maxX 1056 and maxY 1896.
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    this.maxX = metrics.widthPixels - edgeSlop;
                    this.maxY = metrics.heightPixels - edgeSlop;

                    if (startEvent != null) {
                        startEvent.recycle();
                    }
                    startEvent = MotionEvent.obtain(event);
                    timeDelta = 0;

                    int index = event.getActionIndex();
                    int pridx = event.findPointerIndex(primaryPointerId);
                    secondaryPointerId = event.getPointerId(index);

                    // If the primary pointer is gone or is the pointer just added, another inside
                    // pointer takes its place. With none, the primary is -1 and tracking ends.
                    if (pridx < 0 || pridx == index) {
                        boolean same = pridx == index;
                        int secondIndex = same ? -1 : secondaryPointerId;

                        pridx = findOtherPointer(event, secondIndex, pridx);
                        primaryPointerId = pridx < 0 ? -1 : event.getPointerId(pridx);
                    }
                    primaryIsFirst = false;
                    // Measured before the edge check, so spans and focus are set even when the
                    // pair is not yet accepted; the branches below may then override focus.
                    updatePointerState(event);

                    float startSlop = edgeSlop;
                    float x0 = maxX;
                    float y0 = maxY;
                    float px0x = getRawXOfPointer(event, pridx);
                    float py0x = getRawYOfPointer(event, pridx);
                    float px1x = getRawXOfPointer(event, index);
                    float py1x = getRawYOfPointer(event, index);
                    boolean px0out = px0x < startSlop || py0x < startSlop || px0x > x0 || py0x > y0;
                    boolean px1out = px1x < startSlop || py1x < startSlop || px1x > x0 || py1x > y0;
                    // With a pointer outside, the detector enters two-pointer mode instead of
                    // beginning, and focus falls on the inside pointer, or -1 when neither is
                    // inside.
                    if (px0out && px1out) {
                        focusX = -1;
                        focusY = -1;
                        twoPointerMode = true;
                        break;
                    } else if (px0out) {
                        focusX = event.getX(index);
                        focusY = event.getY(index);
                        twoPointerMode = true;
                        break;
                    } else if (px1out) {
                        focusX = event.getX(pridx);
                        focusY = event.getY(pridx);
                        twoPointerMode = true;
                        break;
                    }

                    twoPointerMode = false;
                    active = listener.onBegin(this);
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    if (twoPointerMode) {
                        int count = event.getPointerCount();
                        int index = event.getActionIndex();
                        int droppedId = event.getPointerId(index);
                        // With more than two pointers, a lifted tracked pointer is replaced by an
                        // inside one if there is any; otherwise its id is kept.
                        if (count > 2) {
                            if (droppedId == primaryPointerId) {
                                int nextIdx = findOtherPointer(event, secondaryPointerId, index);
                                if (nextIdx >= 0) {
                                    primaryPointerId = event.getPointerId(nextIdx);
                                }
                                break;
                            }
                            if (droppedId == secondaryPointerId) {
                                int nextIdx = findOtherPointer(event, primaryPointerId, index);
                                if (nextIdx >= 0) {
                                    secondaryPointerId = event.getPointerId(nextIdx);
                                }
                            }
                            break;
                        }
                        // With two pointers, the other tracked pointer becomes the sole primary
                        // and two-pointer mode stays set, with focus at its position. If that
                        // pointer is missing, the gesture finishes.
                        int pointerIndex = event.findPointerIndex(droppedId == primaryPointerId ? secondaryPointerId : primaryPointerId);
                        if (pointerIndex < 0) {
                            finished = true;
                            if (active) {
                                listener.onEnd(this);
                            }
                            return false;
                        }
                        primaryPointerId = event.getPointerId(pointerIndex);
                        primaryIsFirst = true;
                        secondaryPointerId = -1;
                        focusX = event.getX(pointerIndex);
                        focusY = event.getY(pointerIndex);
                    }
                    break;
                }
            }

        }
        return true;
    }

}
