package com.tencent.ttpic.common.view;

/**
 * The values a segmented seek bar's track is drawn from.
 */
public class SegmentSeekBar {

    /** How the track and its dots are drawn. */
    public static class SeekBarOption {
        public boolean mUseStroke;
        public float mStrokeWidth;
        public int mLineColor;
        public float mLineWidth;
        public float mThumbRadius;
        public float mDotRadius;
    }

    /** One segment's dot on the track. */
    public static class Dot {
        public float mX;
        public int mColor;
        public float mRadius;
    }
}
