/*
 * Builds a toast from a custom layout that holds an icon, a message and a spacer, with chainable
 * setters for placement, visibility and theme. makeText inflates the layout and caches the three
 * child views, and the setters change them before show. show then hides the spacer unless both the
 * icon and the message are visible.
 */
package com.tencent.ttpic.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ttpic.R;

public class ExToast extends Toast {
    private ImageView mImageView;
    private TextView mTextView;
    private Space mSpace;

    public ExToast(Context context) {
        super(context);
    }

    /**
     * Resolves the string resource and delegates to the text overload.
     */
    public static ExToast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    public static ExToast makeText(Context context, CharSequence text, int duration){
        ExToast exToast = new ExToast(context);

        // Inflated without a parent, because the toast itself hosts the view through setView.
        View v = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.custom_toast, null);

        exToast.mImageView = (ImageView)v.findViewById(R.id.image);
        exToast.mTextView = (TextView)v.findViewById(R.id.text);

        exToast.mTextView.setText(text);
        exToast.mSpace = (Space) v.findViewById(R.id.space);

        exToast.setView(v);
        exToast.setDuration(duration);

        return exToast;
    }

    /**
     * Giving only a gravity resets both offsets to zero.
     */
    public ExToast setGravity(int gravity) {
        setGravity(gravity, 0, 0);
        return this;
    }

    public ExToast setHorizontalMargin(int horizontalMargin) {
        setMargin(horizontalMargin, getVerticalMargin());
        return this;
    }

    public ExToast setImage(int resId) {
        mImageView.setImageResource(resId);
        return this;
    }

    public void setText(int resId) {
        mTextView.setText(resId);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public ExToast setVerticalMargin(int verticalMargin) {
        setMargin(getHorizontalMargin(), verticalMargin);
        return this;
    }

    public ExToast setXOffset(int xOffset) {
        // Each offset setter reapplies the current gravity and the other current offset, so only
        // one value changes.
        setGravity(getGravity(), xOffset, getYOffset());
        return this;
    }

    public ExToast setYOffset(int yOffset) {
        setGravity(getGravity(), getXOffset(), yOffset);
        return this;
    }

    @Override
    public void show() {
        // The spacer shows only when both icon and text are visible, so a lone icon or a lone
        // message has no gap beside it.
        mSpace.setVisibility(mImageView.getVisibility() == View.VISIBLE && mTextView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        super.show();
    }

    public ExToast showIcon(boolean show) {
        mImageView.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public ExToast showMsg(boolean show) {
        mTextView.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public ExToast useLightTheme(boolean lightTheme) {
        // Only switches to the light background and text colour; passing false leaves the current
        // look unchanged.
        if (lightTheme) {
            getView().setBackgroundResource(R.drawable.tips_bg_light);
            mTextView.setTextColor(mTextView.getContext().getResources().getColor(R.color.text_color_light_normal));
        }
        return this;
    }
}
