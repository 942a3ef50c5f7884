/*
 * Callbacks for the stages of one paint gesture: down, move, up, cancel and a final touch end;
 * move and up return a boolean to the view.
 */
package com.tencent.ttpic.module.editor.actions;

import android.view.MotionEvent;

public interface PaintTouchListener {

    public void onActionDown(MotionEvent event);

    public boolean onActionMove(MotionEvent event);

    public boolean onActionUp(MotionEvent event);

    public void onActionCancel(MotionEvent event) ;

    public void onTouchEnd(MotionEvent event) ;
    
}
