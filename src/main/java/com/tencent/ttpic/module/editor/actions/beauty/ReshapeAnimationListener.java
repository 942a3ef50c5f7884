/*
 * Drives the reshape scale view during an animation. On start it makes the view visible, notifies
 * the action's callback and re-renders. On end it clears the animation, resets the scale and hides
 * the view again, which returns it to the hidden state that ReshapeAction.start sets.
 */
package com.tencent.ttpic.module.editor.actions.beauty;

import android.view.View;
import android.view.animation.Animation;

class ReshapeAnimationListener implements Animation.AnimationListener {

    final ReshapeTouchListener touchListener;

    ReshapeAnimationListener(ReshapeTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        touchListener.action.scaleView.setVisibility(View.VISIBLE);
        if (touchListener.action.callback != null) {
            touchListener.action.callback.onUpdate();
        }
        touchListener.action.applyRender(touchListener.action.renderState, true, true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        touchListener.action.scaleView.clearAnimation();
        touchListener.action.scaleView.resetScale();
        touchListener.action.scaleView.setVisibility(View.INVISIBLE);
    }
}
