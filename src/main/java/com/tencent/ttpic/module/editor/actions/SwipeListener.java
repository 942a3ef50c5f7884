package com.tencent.ttpic.module.editor.actions;

/**
 * Interface definition for a callback to be invoked when swipe events happen.
 */
public interface SwipeListener
{
	/**
	 * A single fling gives at most one of these calls.
	 */
	void onSwipeLeft();

	void onSwipeRight();

	void onSwipeUp();
	
	void onSwipeDown();
}
