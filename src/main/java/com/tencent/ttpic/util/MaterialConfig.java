package com.tencent.ttpic.util;

import android.graphics.Color;
import android.graphics.Path;
import android.view.Gravity;

import com.tencent.ttpic.module.editor.actions.BubbleTextStyle;

/**
 * Material configurations read by the editor and the collage.
 */
public class MaterialConfig {

    /**
     * A text bubble material: its sizes in the picture's pixels at the given density, its text's
     * look and its outline. The defaults are the built-in empty bubble's.
     */
    public static class BubbleConfig {
        public float density = 1;
        public float paddingLeft = 24;
        public float paddingTop = 24;
        public float paddingRight = 24;
        public float paddingBottom = 40;
        public float textSize = 28;
        public String hintText;
        public int textColor = Color.BLACK;
        public int backgroundColor = Color.WHITE;
        public int gravity = Gravity.CENTER;
        public boolean hasStroke;
        public boolean hasTextStyle;
        public boolean bold;
        public float strokeWidth;
        public float offsetX;
        public float offsetY;
        public float scaleFactor = 1;
        public BubbleTextStyle textStyle;
        public Path outlinePath;
    }

    /** How a collage node answers a tap; a NULL one never does. */
    public enum ClickType {
        NULL;

        public int value() {
            return ordinal();
        }
    }
}
