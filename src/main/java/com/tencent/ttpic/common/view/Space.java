/*
 * Provides a blank layout placeholder: it draws nothing and switches itself to invisible when it
 * starts out visible. It measures to its suggested minimum size, limited by the parent's measure
 * spec.
 */
package com.tencent.ttpic.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Compatible inflate space widget for every platform in android
 *
 */
public final class Space extends View {

    public Space(Context context) {
        this(context, null);
    }

    public Space(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Space(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // GONE or INVISIBLE set from XML are kept; only VISIBLE is downgraded, so the view still
        // takes up layout space.
        if (getVisibility() == View.VISIBLE)
            setVisibility(View.INVISIBLE);
    }

    /**
     * Empty override: neither background nor content is drawn.
     */
    @Override
    public void draw(Canvas canvas) {
    }

    /**
     * Unlike View.getDefaultSize, AT_MOST returns the smaller of the minimum and the limit. A
     * minimum of 80 under AT_MOST 50 gives 50, under EXACTLY 50 also gives 50, and UNSPECIFIED
     * gives 80.
     */
    private static int getDefaultSize2(int size, int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(size, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                getDefaultSize2(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize2(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
