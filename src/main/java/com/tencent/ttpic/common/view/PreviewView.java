/*
 * Draws a touch marker and, while the inherited preview is visible, a zoomed copy of the inherited
 * bitmap inside a preview frame. It relies on state kept by CommonPreviewView: the touch point,
 * frame rectangles, zoom factor, radius and marker bitmap. onDraw lets the parent draw first, then
 * calls drawPreview, then draws the marker at the raw touch point. updateTouchPath stores a
 * MaskData path and two margins, which drawPreview shifts so the stroke under the finger lines up
 * with the frame centre. It does not invalidate, so a new path appears only on the next redraw.
 */
package com.tencent.ttpic.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.tencent.ttpic.util.paint.MaskData;

public class PreviewView extends CommonPreviewView {
    private static final String TAG = PreviewView.class.getSimpleName();

    private MaskData mPath = null;

    private float mVerticalMargin;

    private float mHorizontalMargin;

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 绘制预览框
     *
     * @param canvas
     */
    private void drawPreview(Canvas canvas) {
        canvas.save();
        // All preview drawing is clipped to the preview rectangle until the restore at the end of
        // the method.
        canvas.clipRect(mRealPreviewRectF);
        // 圆心
        float previewCircleCenterX = (mRealPreviewFrameRectF.left + mRealPreviewFrameRectF.right) / 2;
        float previewCircleCenterY = (mRealPreviewFrameRectF.top + mRealPreviewFrameRectF.bottom) / 2;

        // 如果移动点离view边界太近，就减少一点距离
        float dx = 0;
        float dy = 0;
        // dx and dy move the marker and mask off-centre once the finger is within half a frame of
        // a view edge, by as much as the finger passed that limit. Example: a left frame 200 wide
        // gives padding 100, and touch x 30 gives dx = -70, so the marker sits 70 px left of the
        // frame centre.
        final float PREVIEW_START_PADDING = mPreviewFrameLeftRectF.width() / 2;
        final float PREVIEW_END_PADDING = mPreviewFrameRightRectF.width() / 2;
        if (mTouchPoint.x < PREVIEW_START_PADDING) {
            dx = -(PREVIEW_START_PADDING - mTouchPoint.x);
        }
        if (mTouchPoint.x > mViewWidth - PREVIEW_END_PADDING) {
            // Near the right edge the offset is measured from the right frame's centre x, not from
            // the view width minus the padding.
            dx = mTouchPoint.x - (mPreviewFrameRightRectF.centerX());
        }
        // Vertically the limit is half the preview rectangle's height from the top and from the
        // bottom of the view.
        if (mTouchPoint.y < mRealPreviewRectF.height() / 2) {
            dy = -(mRealPreviewRectF.height() / 2 - mTouchPoint.y);
        }
        if (mTouchPoint.y > mViewHeight - mRealPreviewRectF.height() / 2) {
            dy = mTouchPoint.y - (mViewHeight - mRealPreviewRectF.height() / 2);
        }

        // The bitmap itself is not shifted by the touch point. It is zoomed about the frame centre
        // and, when mReverseY is set, flipped vertically about that same centre.
        Matrix m = new Matrix();
        // This compares object identity, so the right shift by view width minus frame width is
        // skipped only when the active frame is the very instance held in mPreviewFrameLeftRectF.
        if (mRealPreviewFrameRectF != mPreviewFrameLeftRectF) {
            m.postTranslate(mViewWidth - mRealPreviewFrameRectF.width(), 0);
        }
        m.postScale(mZoomFactor, mZoomFactor, previewCircleCenterX, previewCircleCenterY);
        if (mReverseY) {
            m.postScale(1, -1, previewCircleCenterX, previewCircleCenterY);
        }
        // Holding the bitmap's monitor keeps this draw from overlapping any other block
        // synchronized on the same bitmap object.
        synchronized (mBitmap) {
            canvas.drawBitmap(mBitmap, m, mPaint);
        }

        if (mPath != null) {
            Matrix matrix = new Matrix();
            // Translating by frame centre minus touch point puts the path point under the finger
            // at the frame centre. The inherited translate values, the margins from
            // updateTouchPath and the edge offsets are added on top.
            matrix.postTranslate(previewCircleCenterX - mTouchPoint.x + mTranslateDx + mHorizontalMargin + dx,
                    previewCircleCenterY - mTouchPoint.y + mTranslateDy + mVerticalMargin + dy);
            // The transform is applied to a new Path, so the stored mask path keeps its own
            // coordinates for later frames.
            Path path = new Path(mPath.path);
            path.transform(matrix);
            canvas.drawPath(path, mPath.paint);
        }

        if (mResBitmap != null) {
            m = new Matrix();
            // The marker bitmap is centred on the edge-adjusted frame centre and scaled by mRadius
            // / mResRadius so its reference radius matches the current radius. It is then rotated
            // by mResRotate about that centre.
            m.postTranslate(previewCircleCenterX + dx - mResBitmap.getWidth() / 2f, previewCircleCenterY + dy - mResBitmap.getHeight() / 2f);
            m.postScale(mRadius / mResRadius, mRadius / mResRadius, previewCircleCenterX + dx, previewCircleCenterY + dy);
            m.postRotate(mResRotate, previewCircleCenterX + dx, previewCircleCenterY + dy);
            canvas.drawBitmap(mResBitmap, m, mPaint);
        } else {
            if (mPath != null) {
                // The MaskData paint is also used for the path above, so its style is switched to
                // FILL only for this disc and then restored. The outline in mPaint is drawn over
                // the disc.
                Paint.Style paintStyle = mPath.paint.getStyle();
                mPath.paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(previewCircleCenterX + dx, previewCircleCenterY + dy, mRadius,
                        mPath.paint);
                mPath.paint.setStyle(paintStyle);
            }
            canvas.drawCircle(previewCircleCenterX + dx, previewCircleCenterY + dy, mRadius, mPaint);
        }
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Until there is a touch point only the parent's output is drawn. The marker in the view
        // itself uses the same scale and rotation as in the preview, but is anchored at the raw
        // touch point with no edge offset.
        if (mTouchPoint != null) {
            if (previewVisible() && mBitmap != null) {
                drawPreview(canvas);
            }
            if (mResBitmap != null) {
                Matrix m = new Matrix();
                m.postTranslate(mTouchPoint.x - mResBitmap.getWidth() / 2f, mTouchPoint.y - mResBitmap.getHeight() / 2f);
                m.postScale(mRadius / mResRadius, mRadius / mResRadius, mTouchPoint.x, mTouchPoint.y);
                m.postRotate(mResRotate, mTouchPoint.x, mTouchPoint.y);
                canvas.drawBitmap(mResBitmap, m, mPaint);
            } else {
                canvas.drawCircle(mTouchPoint.x, mTouchPoint.y, mRadius, mPaint);
            }

        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void updateTouchPath(MaskData path, float verticalMargin, float horizontalMargin) {
        // A null path turns off both the mask stroke and the filled disc in the preview.
        mPath = path;
        mVerticalMargin = verticalMargin;
        mHorizontalMargin = horizontalMargin;
    }
}
