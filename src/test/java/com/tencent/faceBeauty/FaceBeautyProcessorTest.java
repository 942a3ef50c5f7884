/*
 * Checks which Algorithm steps FaceBeautyProcessor runs, and in what order, as recorded by a
 * shadow. With a face and every parameter set, every step runs. With no face, only smoothing runs.
 * With the GPU switch on, smoothing leaves the CPU algorithm.
 */
package com.tencent.faceBeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.tencent.view.BitmapLoader;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.ttpic.ShadowAlgorithm;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceBeautyProcessorTest {

    /**
     * Every rect lies inside the 300 by 340 photo, with the eyes and mouth inside the face rect.
     */
    private static FaceParam face() {
        FaceParam face = new FaceParam();
        face.faceRect = new Rect(40, 40, 260, 300);
        face.leftEyeRect = new Rect(80, 120, 130, 150);
        face.rightEyeRect = new Rect(170, 120, 220, 150);
        face.mouthRect = new Rect(110, 230, 190, 260);
        return face;
    }

    @Test
    public void processRunsEveryStepItsParametersSwitchOn() {
        FaceBeautyProcessor.loadResources(BitmapLoader.appContext);
        assertTrue("the face flash curves were read", ShadowAlgorithm.calls.contains("setFaceFlash"));
        Bitmap photo = Bitmap.createBitmap(300, 340, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 160, 140));
        BeautyParams params = new BeautyParams();
        params.smoothLevel = 0.5;
        params.moleLevel = 0.5;
        params.pouchLevel = 0.5;
        params.eyeLightLevel = 0.5;
        params.slimFaceLevel = 0.3;
        params.skinColorEnabled = true;
        params.faceFlashLevel = 0.4;
        params.whitenLevel = 0.2;
        FaceBeautyProcessor processor = new FaceBeautyProcessor();
        processor.useGpuFilter = false;
        // The calls are cleared after loadResources, which itself records setFaceFlash, so only
        // process's calls are compared.
        ShadowAlgorithm.calls.clear();
        processor.process(photo, face(), params);
        // The expected order puts removeMoles before smoothSkin and selectMoles after it, and then
        // runs the face-shaping and colour steps.
        assertEquals(Arrays.asList("removeMoles", "smoothSkin", "selectMoles", "lightPouch", "lightEye", "slimFace",
                "skinColor", "faceFlash", "whiten"), ShadowAlgorithm.calls);
        // A run with a face fills the eye rect and a mask bounds wider than 40 pixels; reset is
        // expected to clear the eye rect again.
        assertTrue(processor.leftEyeRect != null && processor.maskBounds.width() > 40);

        processor.reset();
        assertNull(processor.leftEyeRect);
        ShadowAlgorithm.calls.clear();
        BeautyParams smoothOnly = new BeautyParams();
        smoothOnly.smoothLevel = 0.5;
        // With no face and only a smooth level, only smoothSkin is expected.
        processor.process(photo, null, smoothOnly);
        assertEquals(Arrays.asList("smoothSkin"), ShadowAlgorithm.calls);
        processor.reset();
        // With useGpuFilter on, no Algorithm call is recorded, and the pixel at 10,10 is expected
        // to keep its fill colour.
        processor.useGpuFilter = true;
        ShadowAlgorithm.calls.clear();
        processor.process(photo, null, smoothOnly);
        assertTrue("the GPU filters smooth instead", ShadowAlgorithm.calls.isEmpty());
        assertEquals(Color.rgb(200, 160, 140), photo.getPixel(10, 10));
    }
}
