package org.robolectric.ttpic;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.garbelix.lensFlare.LensFlareHandle;
import com.micro.filter.QImage;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native lens flare object, which can't be had here: it keeps a copy of the
 * pattern image, finds a light source where the image has a near-white pixel, returns images of
 * the input's size from its pre and post steps, and notes the steps it ran, and the strengths it
 * was given, in calls. Pixels are left as they are.
 */
@Implements(LensFlareHandle.class)
public class ShadowLensFlareHandle {

    /** The handle made last. */
    public static ShadowLensFlareHandle last;

    public final List<String> calls = new ArrayList<>();

    private QImage pattern;

    @Implementation
    protected long nativeLensFlare() {
        last = this;
        return 1;
    }

    @Implementation
    protected void nativeDispose(long ptr) {
        calls.add("dispose");
    }

    @Implementation
    protected QImage nativeGetPatternImage(long ptr) {
        return pattern;
    }

    @Implementation
    protected void nativeUpdatePatternImage(long ptr, QImage img) {
        pattern = img.CreateImageFromQImage();
    }

    @Implementation
    protected void nativeUpdateCrossNumStrength(long ptr, float progress) {
        calls.add("crossNum " + progress);
    }

    @Implementation
    protected void nativeUpdateCrossSizeStrength(long ptr, float progress) {
        calls.add("crossSize " + progress);
    }

    @Implementation
    protected boolean nativeIsLightSourceExisted(long ptr, QImage img) {
        Bitmap bitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
        img.ToBitmap(bitmap);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                if (Color.red(c) > 240 && Color.green(c) > 240 && Color.blue(c) > 240) {
                    return true;
                }
            }
        }
        return false;
    }

    @Implementation
    protected QImage nativePreProcessLensImgWithLightSource(long ptr, QImage img, float[] out) {
        calls.add("lensWithLight");
        return img.CreateImageFromQImage();
    }

    @Implementation
    protected QImage nativePreProcessLensImgNoLightSource(long ptr, QImage img, float[] out) {
        calls.add("lensNoLight");
        return img.CreateImageFromQImage();
    }

    @Implementation
    protected QImage nativePostProcessForBg(long ptr, QImage img) {
        return img.CreateImageFromQImage();
    }

    @Implementation
    protected boolean nativeLightSourceCrossImgTotalCPU(long ptr, QImage img) {
        calls.add("crossCpu");
        return true;
    }

    @Implementation
    protected int nativeAttachLightSourceCrossGPUOne(long ptr, QImage img, float[] r, float[] g, float[] b,
            float[] ox, float[] oy, float[] orw, float[] orh, float[] ax, float[] ay, float[] bx, float[] by) {
        calls.add("crossGpu");
        return 0;
    }
}
