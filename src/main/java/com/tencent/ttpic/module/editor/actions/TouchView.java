package com.tencent.ttpic.module.editor.actions;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.ttpic.module.editor.PhotoView;

/**
 * A view over the photo that turns flings into swipes and taps into points of the image.
 */
public class TouchView extends View {

    SwipeListener swipeListener;

    PointListener pointListener;

    private final GestureDetector detector;

    private PhotoView photoView;

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new SwipeGestureListener(this,
                ViewConfiguration.get(context).getScaledMinimumFlingVelocity()));
    }

    public void setPhotoView(PhotoView photoView) {
        this.photoView = photoView;
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    /** The image pixel under a point of this view, which lies over the photo view. */
    void mapToImage(float x, float y, PointF out) {
        float[] point = {x, y};
        photoView.getTransformMatrix().mapPoints(point);
        out.set(point[0], point[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
