package com.tencent.ttpic.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.ttpic.R;

/**
 * Base of the brush magnifier: keeps the touch point, the brush and the zoomed buffer, and places
 * the framed preview box in the top-left corner, or the top-right one while the finger is in the
 * left box. It takes no touches, so they reach the view below.
 */
public class CommonPreviewView extends View {

    private static final float STROKE_WIDTH = 4;

    protected RectF mPreviewFrameLeftRectF;
    protected RectF mPreviewFrameRightRectF;
    protected RectF mPreviewLeftRectF;
    protected RectF mPreviewRightRectF;
    protected RectF mRealPreviewFrameRectF;
    protected RectF mRealPreviewRectF;

    protected PointF mTouchPoint;
    protected float mViewWidth;
    protected float mViewHeight;
    protected float mZoomFactor = 1;
    protected boolean mReverseY;
    protected boolean mHidePreview;
    protected Bitmap mBitmap;
    protected Paint mPaint;
    protected float mTranslateDx;
    protected float mTranslateDy;
    protected Bitmap mResBitmap;
    protected float mRadius;
    protected float mResRadius;
    protected float mResRotate;

    public CommonPreviewView(Context context) {
        this(context, null);
    }

    public CommonPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH);
        setClickable(false);
    }

    public boolean previewVisible() {
        return !mHidePreview && mRealPreviewFrameRectF != null;
    }

    /**
     * Hides or shows the preview box and builds its frames for a view of the given size.
     */
    public void setBitmapParam(boolean hidePreview, int viewWidth, int viewHeight) {
        mHidePreview = hidePreview;
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
        float size = getResources().getDimension(R.dimen.zoom_image_preview_size);
        mPreviewFrameLeftRectF = new RectF(0, 0, size, size);
        mPreviewFrameRightRectF = new RectF(viewWidth - size, 0, viewWidth, size);
        mPreviewLeftRectF = new RectF(mPreviewFrameLeftRectF);
        mPreviewLeftRectF.inset(STROKE_WIDTH / 2, STROKE_WIDTH / 2);
        mPreviewRightRectF = new RectF(mPreviewFrameRightRectF);
        mPreviewRightRectF.inset(STROKE_WIDTH / 2, STROKE_WIDTH / 2);
        mRealPreviewFrameRectF = mPreviewFrameLeftRectF;
        mRealPreviewRectF = mPreviewLeftRectF;
        invalidate();
    }

    public void setReverseY(boolean reverseY) {
        mReverseY = reverseY;
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setZoomFactor(float zoomFactor) {
        mZoomFactor = zoomFactor;
    }

    /**
     * Moves the box to the other corner when the finger enters the one it is in.
     */
    public void updateTouchPoint(float x, float y) {
        mTouchPoint = new PointF(x, y);
        if (mPreviewFrameLeftRectF != null) {
            if (mPreviewFrameLeftRectF.contains(x, y)) {
                mRealPreviewFrameRectF = mPreviewFrameRightRectF;
                mRealPreviewRectF = mPreviewRightRectF;
            } else if (mPreviewFrameRightRectF.contains(x, y)) {
                mRealPreviewFrameRectF = mPreviewFrameLeftRectF;
                mRealPreviewRectF = mPreviewLeftRectF;
            }
        }
        postInvalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    /**
     * A marker drawn in place of the ring; resRadius is its radius in its own pixels.
     */
    public void setResBitmap(Bitmap bitmap, float resRadius) {
        mResBitmap = bitmap;
        mResRadius = resRadius;
        invalidate();
    }

    public void updateResRotate(float degrees) {
        mResRotate = degrees;
        invalidate();
    }

    /**
     * Drops the buffer; the argument is unused.
     */
    public void destroy(Object unused) {
        if (mBitmap != null) {
            synchronized (mBitmap) {
                mBitmap = null;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTouchPoint != null && previewVisible() && mBitmap != null) {
            canvas.drawRect(mRealPreviewFrameRectF, mPaint);
        }
    }
}
