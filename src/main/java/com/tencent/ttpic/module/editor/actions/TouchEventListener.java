/*
 * Callbacks for touch stages: onDown and onUp return a boolean to the caller, onStart takes no
 * event, and onMove and onCancel receive the event.
 */
package com.tencent.ttpic.module.editor.actions;

import android.view.MotionEvent;

public interface TouchEventListener {
    public boolean onDown(MotionEvent event);

    public void onStart();

    public void onMove(MotionEvent event);

    public boolean onUp(MotionEvent event);

    public void onCancel(MotionEvent event);
}
