package com.tencent.ttpic.module.editor.actions;

import android.graphics.Typeface;

/**
 * The look of a bubble's text.
 */
public class BubbleTextStyle {

    public Typeface typeface = Typeface.DEFAULT;
}
