/*
 * Receives a point in image coordinates; SwipeGestureListener sends single taps here after
 * mapToImage.
 */
package com.tencent.ttpic.module.editor.actions;

import android.graphics.PointF;

public interface PointListener
{
	void onPointSelected ( PointF p );
}
