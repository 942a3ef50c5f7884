package com.tencent.view;

import com.micro.filter.BaseFilter;

/**
 * The image effects by id.
 */
public class ImageEffects {

    /** The filter of an effect id (its shader is named after the id). */
    public static BaseFilter createFilter(int id) {
        return new BaseFilter("effect_" + id);
    }

    /** The effect id written in the text, or the default when it is not a number. */
    public static int parseId(String text, int defaultId) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultId;
        }
    }
}
