package com.tencent.ttpic.module.editor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds the photo view, with a value shown over it while a slider changes it.
 */
public class PhotoViewWrapper extends FrameLayout {

    private final TextView valueView;

    public PhotoViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        valueView = new TextView(context);
        valueView.setTextColor(Color.WHITE);
        valueView.setShadowLayer(2, 0, 0, Color.BLACK);
        valueView.setVisibility(GONE);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        valueView.bringToFront();
    }

    /** Shows the value from any thread. */
    public void postValue(int value) {
        post(new WrapperValueTask(this, value));
    }

    public void updateValue(int value) {
        valueView.setText(String.valueOf(value));
        valueView.setVisibility(VISIBLE);
    }

    /** Lays the photo out again once a tool's bar, horizontal or not, has opened below it. */
    public void updateLayout(boolean horizontal, int extra) {
        requestLayout();
    }
}
