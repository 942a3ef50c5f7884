/*
 * Draws an image with a circular or oval progress indicator on top of it. The indicator's size and
 * position come from the bar percentages, alignment corner, stroke width and margin, read from XML
 * attributes. onSizeChanged computes the oval rectangles. onDraw then draws arcs for the
 * background ring, the secondary progress and the primary progress, each starting at -90 degrees
 * (twelve o'clock) and sweeping clockwise by progress / max of a full turn. Progress fields are
 * read and written under the view's own monitor. startProgressCartoon runs a Timer that posts a
 * message every 50 ms, and the Handler steps a float progress toward a target through setProgress
 * until stopProgressCartoon ends it.
 */
package com.tencent.ttpic.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.ttpic.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 可以设置背景图片和进度的圆角控件（点击事件在imageview中处理）<br>
 * <p>
 * Methods: <br>
 * <p>
 * 1.setPaintColor(int) <br>
 * 设置paint画笔的颜色<br>
 * <p>
 * 2.setHidden(boolean) <br>
 * 设置进度条是否隐藏<br>
 * <p>
 * 3.setMax(int) <br>
 * 设置进度条的最大值，默认为100%<br>
 * <p>
 * 4.setProgress(int) <br>
 * 改变进度条的值<br>
 * <p>
 * 5.setSecondaryProgress(int) <br>
 * 改变进度条的值，设置进度条的二级进度<br>
 * <p>
 * 6.startProgressCartoon(int) <br>
 * 通过进度增加动画改变进度条的值<br>
 * <p>
 * 7.stopProgressCartoon() <br>
 * 停止进度增加动画<br>
 */
public class RoundProgressImageView extends ImageView {
    /**
     * When true, onDraw draws only the image. The XML constructor defaults it to true, the
     * code-only constructor to false, and setProgress toggles it.
     */
    private boolean mHidden;
    private Paint mRoundPaints;// 画笔
    private Paint mSecondaryPaint;// 画笔(圆环内侧第二进度，比第一进度透明）
    private Paint mProgressBgPaint;// 画笔(圆环后侧背景）
    private Paint mProgressBarMarginPaint;//画笔（圆环margin部分）
    /**
     * In Canvas.drawArc terms -90 is twelve o'clock, and positive sweeps run clockwise.
     */
    private int mStartAngle;// 开始进度的角度数
    private int mCurProgress;// 当前进度数
    private int mSecondaryCurProgress;// 第二进度
    /**
     * This is the divisor for every sweep ratio; setMax accepts only positive values.
     */
    private int mProgressSteps;// 总长度
    /**
     * When true, arcs are drawn as pie wedges (useCenter) with FILL paints and the stroke width is
     * forced to 0. When false, outlines are stroked.
     */
    private boolean mFillCircle;// 是否填充背景
    private boolean mShowProgressBg;//显示进度背景图
    private int mPaintColor;// 颜色
    private int mSecondaryPaintColor;
    private int mProgressBgPaintColor;
    private int mPaintWidth;// 画笔宽度
    private int mProgressBarMargin;//进度条的margin值（margin为实际圆角矩形的边距（外围margin区域是空白区域，不绘制东西））
    private int mProgressBarMarginColor;//进度条margin部分颜色值（如果值为0的话，不绘制改矩形）
    private float mBarHeightPercent;//progressBar实际圆角矩形的高度百分比
    private float mBarWidthPercent;//progressBar实际圆角矩形的宽度百分比
    /**
     * Holds one of the BAR_ constants. Any other value matches no case in onSizeChanged, so
     * mRoundOval keeps its previous bounds.
     */
    private int mBarAlignCorner;//progressBar圆角矩形位置属性
    private RectF mRoundOval;//掩盖层矩形的位置和大小属性（圆角矩形的位置）
    private RectF mRoundMarginOval;//掩盖层矩形的位置和大小属性（margin的矩形位置）
    private Timer mTimer;
    private MyTimerTask mTimerTask;
    public static final int BAR_IN_CENTER = 0; //进度条居中对齐
    public static final int BAR_AT_LEFT_TOP = 1;   //进度条在左上角对齐
    public static final int BAR_AT_RIGHT_TOP = 2;   //进度条在右上角对齐
    public static final int BAR_AT_RIGHT_BOTTOM = 3;   //进度条在右下角对齐
    public static final int BAR_AT_LEFT_BOTTOM = 4;   //进度条在左下角对齐
    public static final int BAR_CARTOON_TIME = 500;   //进度条刷新动画时间
    public static final int BAR_CARTOON_TIME_INTERVAL = 50;   //进度条刷新动画更新和间隔，远小于BAR_CARTOON_TIME

    float mCurFloatProgress;        //在通过自动计时动画增长进度条（浮点计算出BAR_CARTOON_TIME_INTERVAL时间进度增长的值，并且通过遍历基础值来刷新界面）
    float mProgressRInterval;       //记录自动计时时BAR_CARTOON_TIME_INTERVAL时间进度增长的值
    boolean mHasCartoon;
    private long mCurTime;          //动画进行时间计时
    private static final int TIMER_ID = 256;
    int mStopProgress; //进度动画增加知道这个值为止

    /**
     * The Handler is bound to the looper of the thread that constructs the view, so Timer ticks
     * from the background thread run setProgress on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER_ID:
                    // Ticks still queued after stopProgressCartoon are dropped here, because the
                    // flag is already false.
                    if (!mHasCartoon) {
                        return;
                    }
                    mCurFloatProgress += mProgressRInterval;
                    // The sign of the step decides which comparison ends the run, so overshooting
                    // in either direction snaps to exactly mStopProgress before the timer is
                    // cancelled. Example: going from 20 toward 80 steps 6 per tick and ends on the
                    // tenth tick.
                    if ((mProgressRInterval > 0 && mCurFloatProgress >= mStopProgress) || (mProgressRInterval < 0 && mCurFloatProgress <= mStopProgress)) {
                        setProgress(mStopProgress);
                        stopProgressCartoon();
                    } else {
                        // The float is truncated only for display, so fractional steps keep adding
                        // up in mCurFloatProgress instead of being lost each tick.
                        setProgress((int)mCurFloatProgress);
                    }
                    break;
            }
        }
    };

    public RoundProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParam();

        // initParam has already created the paints and set every default, so the attribute reads
        // below only overwrite them.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressImageView);
        mHidden = a.getBoolean(R.styleable.RoundProgressImageView_hidden, true);
        mProgressSteps = a.getInt(R.styleable.RoundProgressImageView_max, 100);
        mStopProgress = mProgressSteps; //默认是进度满
        mFillCircle = a.getBoolean(R.styleable.RoundProgressImageView_fillCircle, true);

        // Only the three progress paints switch to STROKE; the margin paint stays FILL either way.
        if (!mFillCircle) {
            mRoundPaints.setStyle(Paint.Style.STROKE);
            mSecondaryPaint.setStyle(Paint.Style.STROKE);
            mProgressBgPaint.setStyle(Paint.Style.STROKE);
        }
        mProgressBarMarginPaint.setStyle(Paint.Style.FILL); //margin部分画笔必须一直为填充
        mProgressBarMargin = a.getDimensionPixelSize(R.styleable.RoundProgressImageView_progressBarMargin, 0);
        mProgressBarMarginColor = a.getColor(R.styleable.RoundProgressImageView_progressBarMarginColor, 0);
        mProgressBarMarginPaint.setColor(mProgressBarMarginColor);
        mProgressBarMarginPaint.setStrokeWidth(mProgressBarMargin);
        mBarHeightPercent = a.getFloat(R.styleable.RoundProgressImageView_barHeightPercent, 1.0f);
        mBarWidthPercent = a.getFloat(R.styleable.RoundProgressImageView_barWidthPercent, 1.0f);
        mBarAlignCorner = a.getInt(R.styleable.RoundProgressImageView_barAlignCorner, BAR_IN_CENTER);
        mShowProgressBg = a.getBoolean(R.styleable.RoundProgressImageView_showProgressBg, true);
        mPaintWidth = a.getDimensionPixelSize(R.styleable.RoundProgressImageView_paintWidth, 10);
        // A filled circle needs no stroke inset, so the width read from XML is discarded. The
        // ovals in onSizeChanged are then inset only by the margin.
        if (mFillCircle) {
            mPaintWidth = 0;
        }
        mRoundPaints.setStrokeWidth(mPaintWidth);
        mPaintColor = a.getColor(R.styleable.RoundProgressImageView_paintColor, 0xFFFFCC00);
        mRoundPaints.setColor(mPaintColor);
        mSecondaryPaint.setStrokeWidth(mPaintWidth);
        // The default secondary color keeps the primary color's RGB with alpha 0x66, so the
        // default primary 0xFFFFCC00 gives 0x66FFCC00.
        mSecondaryPaintColor = a.getColor(R.styleable.RoundProgressImageView_secondaryPaintColor, (0x66 << 24) | (mPaintColor & 0xFFFFFF));
        mSecondaryPaint.setColor(mSecondaryPaintColor);
        mProgressBgPaint.setStrokeWidth(mPaintWidth);
        mProgressBgPaintColor = a.getColor(R.styleable.RoundProgressImageView_progressBgPaintColor, 0xFF888888);
        mProgressBgPaint.setColor(mProgressBgPaintColor);

        // The TypedArray is recycled only after its last read.
        a.recycle();
    }

    public RoundProgressImageView(Context context) {
        super(context);
        // Without attributes every value comes from initParam, including mHidden = false.
        initParam();
    }

    /**
     * Sets the defaults shared by both constructors and allocates the paints and rectangles that
     * the XML constructor configures afterwards. It must run before any attribute is applied.
     */
    private void initParam() {
        mHidden = false;
        mPaintWidth = 0;
        mPaintColor = 0xFFFFCC00;
        mRoundPaints = new Paint();
        mRoundPaints.setAntiAlias(true);
        mRoundPaints.setStyle(Paint.Style.FILL);
        mRoundPaints.setStrokeWidth(mPaintWidth);
        mRoundPaints.setColor(mPaintColor);
        mSecondaryPaint = new Paint();
        mSecondaryPaint.setAntiAlias(true);
        mSecondaryPaint.setStyle(Paint.Style.FILL);
        mSecondaryPaint.setStrokeWidth(mPaintWidth);
        mSecondaryPaint.setColor((0x66 << 24) | (mPaintColor & 0xFFFFFF));
        mProgressBgPaint = new Paint();
        mProgressBgPaint.setAntiAlias(true);
        mProgressBgPaint.setStyle(Paint.Style.FILL);
        mProgressBgPaint.setStrokeWidth(mPaintWidth);
        mProgressBgPaint.setColor(0xFF888888);
        mProgressBarMarginPaint = new Paint();
        mProgressBarMarginPaint.setAntiAlias(true);
        mProgressBarMarginPaint.setStyle(Paint.Style.FILL);
        mProgressBarMarginPaint.setStrokeWidth(0);
        mProgressBarMarginColor = 0x00000000;
        mStartAngle = -90;
        mCurProgress = 0;
        mProgressSteps = 100;
        mStopProgress = 100;
        mFillCircle = true;
        mShowProgressBg = true;
        mProgressBarMargin = 0;
        mBarHeightPercent = 1.0f;
        mBarWidthPercent = 1.0f;
        mBarAlignCorner = BAR_IN_CENTER;
        mSecondaryCurProgress = 0;
        mRoundOval = new RectF(0, 0, 0, 0);
        mRoundMarginOval = new RectF(0, 0, 0, 0);
        mCurFloatProgress = 0;
        mProgressRInterval = 0;
        mHasCartoon = false;
    }

    /**
     * The progress getters and setters synchronize on the view itself, the same lock onDraw takes
     * while reading the progress ratios.
     */
    public int getMax() {
        synchronized (RoundProgressImageView.this) {
            return mProgressSteps;
        }
    }

    public int getProgress() {
        synchronized (RoundProgressImageView.this) {
            return mCurProgress;
        }
    }

    public int getSecondaryProgress() {
        synchronized (RoundProgressImageView.this) {
            return mSecondaryCurProgress;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHidden) {
            return;
        }
        float sweep = 0.0f;
        // The exact int value 0xFFFFFF selects a second mode. It skips both progress arcs and
        // draws only the part of the background ring not yet covered by mCurProgress.
        if (mPaintColor != 0xFFFFFF) {

            // The margin oval is drawn only for a non-zero color, which matches onSizeChanged
            // sizing mRoundMarginOval only in that case.
            if (mProgressBarMarginColor != 0) {
                canvas.drawArc(mRoundMarginOval, 0, 360, false, mProgressBarMarginPaint);
            }
            if (mShowProgressBg) {
                canvas.drawArc(mRoundOval, 0, 360, mFillCircle, mProgressBgPaint);
            }
            //设置圆环内侧第二进度
            synchronized (RoundProgressImageView.this) {
                // Float division keeps fractional ratios: secondary 30 of 100 gives sweep 0.3,
                // which is 108 degrees from twelve o'clock.
                sweep = ((float) mSecondaryCurProgress / mProgressSteps);
            }
            canvas.drawArc(mRoundOval, mStartAngle, 360 * sweep, mFillCircle, mSecondaryPaint);

            //设置圆环进度
            synchronized (RoundProgressImageView.this) {
                sweep = ((float) mCurProgress / mProgressSteps);
            }
            // The primary arc is drawn last, so it covers the lighter secondary arc where they
            // overlap.
            canvas.drawArc(mRoundOval, mStartAngle, 360 * sweep, mFillCircle, mRoundPaints);
        } else {
            if (mProgressBarMarginColor != 0) {
                canvas.drawArc(mRoundMarginOval, 0, 360, false, mProgressBarMarginPaint);
            }
            if (mShowProgressBg) {
                // The remaining arc starts where the progress ends. Progress 25 of 100 gives 90
                // degrees, so the background starts at 0 degrees (three o'clock) and runs 270
                // degrees back to twelve o'clock.
                float temAngle = (float) mCurProgress / mProgressSteps * 360;
                canvas.drawArc(mRoundOval, mStartAngle + temAngle, 360 - temAngle, mFillCircle, mProgressBgPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int left = getPaddingLeft();
        int right = getPaddingRight();
        int top = getPaddingTop();
        int bottom = getPaddingBottom();

        // The bar box is the padded content size scaled by the percentages. Each alignment case
        // places the box and insets it by half the stroke width plus the margin, so the stroke's
        // outer edge stays inside. mPaintWidth / 2 is integer division, so a width of 5 insets by
        // 2. Example: 200x200 with no padding, percentages 1, stroke 10, margin 0 and centred
        // gives (5, 5, 195, 195).
        float scaleWidth = (w - left - right) * mBarWidthPercent;
        float scaleHeight = (h - top - bottom) * mBarHeightPercent;
        switch (mBarAlignCorner) {
            case BAR_IN_CENTER:
                mRoundOval.set((w - scaleWidth) / 2 + mPaintWidth / 2 + mProgressBarMargin, (h - scaleHeight) / 2 + mPaintWidth / 2 + mProgressBarMargin,
                        (scaleWidth + w) / 2 - mPaintWidth / 2 - mProgressBarMargin, (scaleHeight + h) / 2 - mPaintWidth / 2 - mProgressBarMargin);//设置掩盖层矩形
                break;
            // The corner cases anchor to 0 and to w or h, the view edges, rather than to the
            // padded edges.
            case BAR_AT_LEFT_TOP:
                mRoundOval.set(mPaintWidth / 2 + mProgressBarMargin, mPaintWidth / 2 + mProgressBarMargin, scaleWidth - mPaintWidth / 2 - mProgressBarMargin, scaleHeight
                        - mPaintWidth / 2 - mProgressBarMargin);
                break;
            case BAR_AT_RIGHT_TOP:
                mRoundOval.set(w - scaleWidth + mPaintWidth / 2 + mProgressBarMargin, mPaintWidth / 2 + mProgressBarMargin, w - mPaintWidth / 2 - mProgressBarMargin, scaleHeight
                        - mPaintWidth / 2 - mProgressBarMargin);
                break;
            case BAR_AT_RIGHT_BOTTOM:
                mRoundOval.set(w - scaleWidth + mPaintWidth / 2 + mProgressBarMargin, h - scaleHeight + mPaintWidth / 2 + mProgressBarMargin, w - mPaintWidth / 2
                        - mProgressBarMargin, h - mPaintWidth / 2 - mProgressBarMargin);
                break;
            case BAR_AT_LEFT_BOTTOM:
                mRoundOval.set(mPaintWidth / 2 + mProgressBarMargin, h - scaleHeight + mPaintWidth / 2 + mProgressBarMargin, scaleWidth - mPaintWidth / 2 - mProgressBarMargin, h
                        - mPaintWidth / 2 - mProgressBarMargin);
                break;
        }

        if (mProgressBarMarginColor != 0) {
            // The margin oval extends half the margin past mRoundOval on every side, again by
            // integer division. Because its paint uses FILL, it is drawn as a solid oval behind
            // the ring.
            mRoundMarginOval.set(mRoundOval.left - mProgressBarMargin / 2, mRoundOval.top - mProgressBarMargin / 2, mRoundOval.right + mProgressBarMargin / 2, mRoundOval.bottom
                    + mProgressBarMargin / 2);//设置掩盖层矩形
        }
    }

    public void setHidden(boolean hidden) {
        // Only visibility of the indicator changes; the progress values are kept.
        mHidden = hidden;
        invalidate();
    }

    public void setMax(int max) {
        synchronized (RoundProgressImageView.this) {
            // Non-positive maxima are ignored. A smaller max clamps both progress values to it and
            // resets the animation target to full.
            if (max > 0) {
                mProgressSteps = max; // 总进度
                // 如果当前进度比总共进度还大则设置当前进度大小为最大进度
                if (mCurProgress > max) {
                    mCurProgress = max;
                }
                if (mSecondaryCurProgress > max) {
                    mSecondaryCurProgress = max;
                }
                mStopProgress = mProgressSteps;
                invalidate();
            }
        }
    }

    public void setPaintColor(int paintColor) {
        // Only the primary paint changes; the secondary paint keeps its earlier color. No
        // invalidate is issued, so the change shows at the next redraw.
        mPaintColor = paintColor;
        mRoundPaints.setColor(mPaintColor);
    }

    public void setProgress(int progress) {
        synchronized (RoundProgressImageView.this) {
            mCurProgress = progress; // 当前进度
            // Zero or below clamps to 0 and hides the indicator; any positive value shows it.
            if (mCurProgress <= 0) {
                mCurProgress = 0;
                setHidden(true);
            } else {
                setHidden(false);
            }
            // 如果当前进度比总共进度还大则求余设置相应进度.
            if (mCurProgress > mProgressSteps) {
                // Example: progress 150 with max 100 becomes 50, while exactly 100 is kept and
                // draws a full turn.
                mCurProgress %= mProgressSteps;
            }
            invalidate();
        }
    }

    public void setProgressBgPaintColor(int color) {
        // As with setPaintColor, no redraw is requested here.
        mProgressBgPaintColor = color;
        mProgressBgPaint.setColor(mProgressBgPaintColor);
    }

    public void setSecondaryProgress(int secondaryProgress) {
        synchronized (RoundProgressImageView.this) {
            mSecondaryCurProgress = secondaryProgress; // 设置当前进度
            // Unlike setProgress, this never changes visibility. Negative values clamp to 0, and
            // values above max wrap by modulo the same way.
            if (mSecondaryCurProgress < 0) {
                mSecondaryCurProgress = 0;
            }
            // 如果当前进度比总共进度还大则求余设置相应进度.
            if (mSecondaryCurProgress > mProgressSteps) {
                mSecondaryCurProgress %= mProgressSteps;
            }
            invalidate();
        }
    }

    /**
     * 使用定时器和细分更新UI的方式让进度条完成一个动画效果，逐渐刷新进度条最终达到progress的目标
     *
     * @param progress
     */
    public void startProgressCartoon(int progress) {
        synchronized (RoundProgressImageView.this) {
            // A negative target, the current value, or a call while a run is active does nothing.
            // A new target given during a run is dropped, not queued.
            if (progress < 0 || progress == mCurProgress || mHasCartoon) {
                return;
            }
            mHasCartoon = true;
            // The old task and timer are cancelled and replaced, since a cancelled java.util.Timer
            // cannot schedule again.
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            if (mTimer != null) {
                mTimer.cancel();
            }

            mStopProgress = progress;
            // The step per tick is distance × 50 / 500, so every run takes about ten ticks
            // whatever the distance. Going 20 to 80 gives 6.0, and 80 to 20 gives -6.0.
            mProgressRInterval = ((float) (mStopProgress - mCurProgress)) * ((float) BAR_CARTOON_TIME_INTERVAL) / ((float) BAR_CARTOON_TIME);
            mCurTime = 0;
            mCurFloatProgress = mCurProgress;
            mTimerTask = new MyTimerTask();
            mTimer = new Timer();
            // The first tick fires at once, then one every 50 ms on the Timer's own thread.
            mTimer.schedule(mTimerTask, 0, BAR_CARTOON_TIME_INTERVAL);
        }
    }

    public void stopProgressCartoon() {
        synchronized (RoundProgressImageView.this) {
            // The flag is cleared first so the Handler ignores ticks already posted. Both
            // references may be null when no run was ever started.
            mHasCartoon = false;
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            if (mTimer != null) {
                mTimer.cancel();
            }
        }
    }

    // 定时向主线程发送刷新进度的消息
    class MyTimerTask extends TimerTask {

        /**
         * Runs on the Timer thread and only posts a message, so progress changes and invalidate
         * happen on the Handler's thread.
         */
        @Override
        public void run() {
            mHandler.obtainMessage(TIMER_ID).sendToTarget();
        }
    }

}
