package com.tencent.ttpic;

/**
 * Attribute arrays of the app's custom views; views read them by index.
 */
public final class StyleableIds {

    public static final int[] RoundProgressImageView = R.styleable.RoundProgressImageView;
}
