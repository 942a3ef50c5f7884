/*
 * Checks LensFlareHandle through a shadow that records each call by name. Nothing runs until a
 * pattern image is set. After that, the image and the op type and cross mode choose the lens or
 * cross path. Release disposes only once, and any later use throws.
 */
package com.garbelix.lensFlare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.micro.filter.QImage;
import com.tencent.ttpic.util.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.ttpic.ShadowLensFlareHandle;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LensFlareHandleTest {

    private static QImage image(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return QImage.BindBitmap(bitmap);
    }

    @Test
    public void processRunsTheLensAndCrossPathsOnlyWithAPattern() throws Exception {
        LensFlareHandle handle = new LensFlareHandle();
        // The shadow's calls list collects names in call order, so the asserts below check both
        // order and count.
        List<String> calls = ((ShadowLensFlareHandle) Shadow.extract(handle)).calls;
        handle.processImage(image(Color.WHITE));
        assertFalse(handle.hasPatternImage());
        assertTrue("no pattern, nothing runs", calls.isEmpty());

        // A 16 by 16 PNG is written to the cache directory so that setPattern has a real file to
        // read.
        File pattern = new File(AppContext.getContext().getCacheDir(), "pattern.png");
        Bitmap ray = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ray.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(pattern.toPath(), png.toByteArray());
        handle.setPatternImage(pattern.getPath());
        assertTrue(handle.hasPatternImage());
        // With the default op type, a white image is expected to give lensWithLight and a dark
        // grey one lensNoLight.
        handle.processImage(image(Color.WHITE));
        handle.processImage(image(Color.DKGRAY));
        // Op type 1 switches to the cross path: crossCpu at first, then crossGpu once cross mode
        // is 0.
        handle.setOpType(1);
        handle.processImage(image(Color.WHITE));
        handle.setCrossMode(0);
        handle.processImage(image(Color.WHITE));
        assertEquals(Arrays.asList("lensWithLight", "lensNoLight", "crossCpu", "crossGpu"), calls);

        // A second release must not dispose again: the last of five calls is the single dispose.
        handle.release();
        handle.release();
        assertEquals("disposed once", "dispose", calls.get(calls.size() - 1));
        assertEquals(5, calls.size());
        // Processing after release is expected to throw with the shadow's message.
        try {
            handle.processImage(image(Color.WHITE));
            fail();
        } catch (RuntimeException expected) {
            assertEquals("use bad addr", expected.getMessage());
        }
    }
}
