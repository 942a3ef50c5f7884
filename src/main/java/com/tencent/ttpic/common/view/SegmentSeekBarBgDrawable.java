/*
 * Draws the track of a segmented seek bar: a horizontal line at half the bounds height, plus a
 * circle for each dot in the list. Each circle is drawn in that dot's own color at its x position.
 * The line color and width, and the circle stroke width, are copied from the SeekBarOption into
 * the paints at construction. The dot list is held by reference and read on every draw.
 */
package com.tencent.ttpic.common.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

public class SegmentSeekBarBgDrawable extends Drawable {
    private final Drawable mDrawableBase;     //底图
    private SegmentSeekBar.SeekBarOption mOption;
    /**
     * Raw list; draw casts each element to SegmentSeekBar.Dot.
     */
    private List mDots;

    private Paint mLinePaint;     //绘制划线画笔
    private Paint mCirclePaint;   //绘制圆点画笔

    public SegmentSeekBarBgDrawable(Drawable base, List dots, SegmentSeekBar.SeekBarOption option) {
        mDrawableBase = base;
        mDots = dots;
        mOption = option;

        /*
            初始化圆点显示画笔，类型有线型或填充型，且可设置填充色
         */
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(Color.BLACK);
        // Stroked dots get a ring paint; otherwise the default FILL style gives solid discs.
        if (mOption.mUseStroke) {
            mCirclePaint.setStyle(Paint.Style.STROKE);
            mCirclePaint.setStrokeWidth(mOption.mStrokeWidth);
        }

        /*
            初始化划线画笔
         */
        mLinePaint = new Paint();
        mLinePaint.setColor(mOption.mLineColor);
        mLinePaint.setStrokeWidth(mOption.mLineWidth);
    }

    @Override
    public final void draw(final Canvas canvas) {
        int centertY = (getBounds().bottom - getBounds().top) / 2;
        // With no dots, the line spans from x 0 to the right bounds edge. With dots, it runs from
        // the first element's x to the last element's x, and it is skipped when the option's line
        // width is 0.
        if (mDots.size() == 0) {
            canvas.drawLine(0, centertY, getBounds().right, centertY, mLinePaint);
        } else {
            if (mOption.mLineWidth != 0) {
                canvas.drawLine(((SegmentSeekBar.Dot) mDots.get(0)).mX, centertY,
                        ((SegmentSeekBar.Dot) mDots.get(mDots.size() - 1)).mX, centertY, mLinePaint);
            }
            /**
             * 将mDots中的圆点都绘制到canvas上
             */
            for (SegmentSeekBar.Dot dot : (List<SegmentSeekBar.Dot>) mDots) {
                mCirclePaint.setColor(dot.mColor);
                float radius;
                if (mOption.mUseStroke) {
                    // The stroke width is subtracted so the ring stays within the dot's nominal
                    // size. Radius 10 with stroke 2 gives 8, so the stroke's outer edge is at 9.
                    radius = dot.mRadius - mOption.mStrokeWidth;
                } else {
                    radius = dot.mRadius;
                }
                canvas.drawCircle(dot.mX, centertY, radius, mCirclePaint);
            }
        }
    }

    /*
        依据Option中设置的相关参数返回图片的总高度
     */
    @Override
    public final int getIntrinsicHeight() {
        // Height leaves room for the thumb radius plus the dot radius, doubled: thumb 12 and dot 4
        // give 32.
        return (int) ((mOption.mThumbRadius + mOption.mDotRadius) * 2);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final boolean isStateful() {
        return true;
    }

    @Override
    protected final void onBoundsChange(final Rect bounds) {
        mDrawableBase.setBounds(bounds);
    }

    @Override
    protected final boolean onStateChange(final int[] state) {
        // Any state change only triggers a redraw, and false is returned to the caller.
        invalidateSelf();
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        // DO NOTHING
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // DO NOTHING
    }
}
