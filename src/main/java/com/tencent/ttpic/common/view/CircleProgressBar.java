/*
 * Paints a translucent black pie over a centred square, and the pie shrinks clockwise as progress
 * rises, leaving the completed sector clear. setProgress stores the value and invalidates; onDraw
 * turns it into an angle against a maximum of 100.
 */
package com.tencent.ttpic.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {
	private int mProcess;
	private int mMax = 100;
	private RectF mOvalRect = new RectF();
	private Paint mPaint = new Paint();
	
	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		mPaint.setColor(0x80000000);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int diameter = Math.min(getWidth(), getHeight());
		// The square's side is the shorter of width and height, so the circle fits and stays
		// centred.
		mOvalRect.set((getWidth()-diameter)/2, (getHeight()-diameter)/2, (getWidth()+diameter)/2, (getHeight()+diameter)/2);
		int degree = (int)(((float)mProcess/mMax)*360);
		// The wedge starts at the progress angle measured from twelve o'clock and sweeps the rest;
		// e.g. progress 25 gives degree 90, start 0 and sweep 270, leaving the top-right quarter
		// clear, while 100 draws nothing.
		canvas.drawArc(mOvalRect, degree-90, 360-degree, true, mPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * 设置百分比，取值为0-100
	 * @param process
	 */
	public void setProgress(int process) {
		mProcess = process;
		invalidate();
	}
}
