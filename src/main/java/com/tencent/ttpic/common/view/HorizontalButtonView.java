package com.tencent.ttpic.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tool buttons: a tap tells the listener which button it was, then marks that button
 * selected.
 */
public class HorizontalButtonView extends LinearLayout {

    /** Told of each tapped button. */
    public interface Listener {
        void onButtonClick(View button);
    }

    private Listener listener;

    public HorizontalButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(button -> {
                if (listener != null) {
                    listener.onButtonClick(button);
                }
                button.setSelected(true);
            });
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void clearSelectedState() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
    }
}
