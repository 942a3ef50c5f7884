package com.micro.filter;

import android.graphics.Bitmap;

/**
 * Stand-in for the GL engine's skin smoothing filters; each is a BaseFilter that leaves the image
 * as it is.
 */
public class Face360SmoothSkinFilter {

    public static BaseFilter createTexture2Filter() {
        return new BaseFilter("smooth_skin_texture2");
    }

    public static BaseFilter createTexture3Filter() {
        return new BaseFilter("smooth_skin_texture3");
    }

    public static BaseFilter createSmoothFilter(double smoothValue) {
        BaseFilter filter = new BaseFilter("smooth_skin");
        filter.addParam(new FloatParam("smoothValue", (float) smoothValue));
        return filter;
    }

    public static BaseFilter createBlendFilter(float level, Bitmap original) {
        BaseFilter filter = new BaseFilter("smooth_skin_reduce_pink");
        filter.addParam(new FloatParam("level", level));
        filter.addParam(new TextureBitmapParam("inputImageTexture2", original, 0, false));
        return filter;
    }
}
