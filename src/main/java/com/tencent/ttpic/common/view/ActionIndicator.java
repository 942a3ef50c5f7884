/*
 * Draws the view's image centred and, while the flag is on, overlays a small red dot bitmap near
 * the top-right corner. showIndicator stores the flag and requests a redraw; onDraw paints the
 * normal image first, so the dot lands on top of it.
 */
package com.tencent.ttpic.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.ttpic.R;

public class ActionIndicator extends ImageView {
	private boolean mShowIndicator;

	public ActionIndicator(Context context) {
		this(context, null);
	}

	public ActionIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ActionIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mShowIndicator) {
			Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_new_dot_red);
			// Only a bitmap-backed drawable is drawn; any other kind of drawable is skipped.
			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				int top = getContext().getResources().getDimensionPixelSize(R.dimen.action_new_indicator_top_margin);
				int right = getContext().getResources().getDimensionPixelSize(R.dimen.action_new_indicator_right_margin);
				// The dot's right edge sits at the view width minus the right margin; e.g. width
				// 100, dot 12 and margin 4 give x 84.
				canvas.drawBitmap(bitmap, getWidth() - bitmap.getWidth() - right, top, null);
			}
		}
	}

	public void showIndicator(boolean show) {
		mShowIndicator = show;
		invalidate();
	}

}
