/*
 * Single-method callback that is told when an animation finishes.
 */
package com.tencent.ttpic.module.crop;

public interface AnimationListener {

    public abstract void onAnimationEnd();
}
