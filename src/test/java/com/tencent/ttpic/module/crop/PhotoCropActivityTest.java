/*
 * Checks the crop screen by launching it on a 300x200 photo, red on the left and blue on the
 * right, with a 100x100 frame and a 50x50 output. It then reads what the crop container draws and
 * what the finished activity returns. Touches are built as multi-pointer events placed relative to
 * the image view's centre and stamped by a private clock; screen reads are relative to the
 * container's centre. waitFor polls while idling the main looper, so work that completes later can
 * land.
 */
package com.tencent.ttpic.module.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.ttpic.R;
import com.tencent.ttpic.util.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCropActivityTest {

    private PhotoCropActivity activity;

    /**
     * Gives touch() its event time. It only grows, so each event is 100 ms after the one before.
     */
    private long time;

    private static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Tries up to 300 times, each a 10 ms sleep plus a main-looper idle, so about 3 s pass
        // before the final assert.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** A 300x200 photo, red on the left half and blue on the right, framed 100x100, written 50x50. */
    private void open() throws Exception {
        // The photo ends up red in columns 0 to 149 and blue in columns 150 to 299, because the
        // last canvas clips to x 0..150 before filling red over the blue.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        new Canvas(photo).clipRect(0, 0, 150, 200);
        photo.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(photo);
        canvas.clipRect(0, 0, 150, 200);
        canvas.drawColor(Color.RED);
        File file = new File(AppContext.getContext().getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open(file.getPath());
        waitFor("the photo is under the frame", () -> activity.imageView != null && activity.imageView.getImageBitmap() != null);
    }

    private void open(String path) {
        Intent intent = new Intent(AppContext.getContext(), PhotoCropActivity.class)
                .putExtra(PhotoCropActivity.EXTRA_PHOTO_PATH, path)
                .putExtra(PhotoCropActivity.EXTRA_CROP_WIDTH, 100).putExtra(PhotoCropActivity.EXTRA_CROP_HEIGHT, 100)
                .putExtra(PhotoCropActivity.EXTRA_OUTPUT_WIDTH, 50).putExtra(PhotoCropActivity.EXTRA_OUTPUT_HEIGHT, 50);
        activity = Robolectric.buildActivity(PhotoCropActivity.class, intent).setup().visible().get();
    }

    /** What the screen shows at a point given from the crop area's centre. */
    private int shows(float dx, float dy) {
        ShadowLooper.idleMainLooper();
        View area = activity.findViewById(R.id.crop_container);
        Bitmap shot = Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888);
        area.draw(new Canvas(shot));
        // dx and dy are view pixels from the container's centre. The whole container is drawn, so
        // the dim layer over the photo is included.
        return shot.getPixel(Math.round(area.getWidth() / 2f + dx), Math.round(area.getHeight() / 2f + dy));
    }

    private void touch(int action, float... xy) {
        // xy holds one x, y pair per pointer as offsets from the image view's centre; each
        // pointer's id is its pair index.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        View view = activity.imageView;
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = view.getWidth() / 2f + xy[2 * i];
            coords[i].y = view.getHeight() / 2f + xy[2 * i + 1];
        }
        time += 100;
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void thePhotoOpensUnderACentredFrameWithTheRestDimmed() throws Exception {
        open();
        // The test's offsets put the frame edges 50 view pixels either side of centre. The photo
        // is drawn at half scale (150x100), so −60 is on the photo but outside the frame, with red
        // dimmed to about 153 (60% of 255), while 70 above centre is off the photo. That last
        // check masks off alpha and compares only the colour with black.
        assertEquals("inside the frame", Color.RED, shows(-40, 0));
        assertEquals(Color.BLUE, shows(40, 0));
        int outside = shows(-60, 0);
        assertEquals("outside, dimmed", 153, Color.red(outside), 3);
        assertEquals(Color.BLACK, shows(0, -70) & 0xFFFFFF | 0xFF000000);
    }

    @Test
    public void aDragPansAPinchZoomsAndLettingGoKeepsTheFrameCovered() throws Exception {
        open();
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, 20, 0);
        touch(MotionEvent.ACTION_MOVE, 40, 0);
        // A 40-pixel pan moves the red/blue line from the centre toward +40, so +10 turns red.
        assertEquals("panned right", Color.RED, shows(10, 0));
        touch(MotionEvent.ACTION_UP, 40, 0);
        // Had the photo followed the full 40 pixels, its left edge would sit at −75 + 40 = −35,
        // leaving the frame edge at −50 uncovered. The wait needs that edge covered again, and +10
        // still red shows part of the pan was kept.
        waitFor("settled over the frame", () -> shows(-48, 0) == Color.RED);
        assertEquals("still moved", Color.RED, shows(10, 0));

        float before = activity.imageView.getImageViewScale();
        // Fingers start at ±100, the second one going down with index 1 in the pointer-index bits.
        // They spread to ±350 in steps of 30, 3.5 times the starting distance; the test needs only
        // 1.5 times the scale.
        touch(MotionEvent.ACTION_DOWN, -100, 0);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -100, 0, 100, 0);
        for (int spread = 110; spread <= 350; spread += 30) {
            touch(MotionEvent.ACTION_MOVE, -spread, 0, spread, 0);
        }
        assertTrue("zoomed in", activity.imageView.getImageViewScale() > before * 1.5f);
    }

    @Test
    public void confirmReturnsTheFramedPartAtTheOutputSizeAndWhereItWas() throws Exception {
        open();
        activity.findViewById(R.id.crop_confirm).performClick();
        waitFor("saved", activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // At half scale the frame covers photo x 50..250 at full height, a 200x200 square written
        // at 50x50. Output x 10 maps to photo x 90 (red) and x 40 to 210 (blue), and the rect also
        // comes back normalised, 50/300 to 250/300 across.
        Bitmap output = BitmapFactory.decodeFile(result.getStringExtra("output"));
        assertEquals(50, output.getWidth());
        assertEquals(50, output.getHeight());
        assertEquals(255, Color.red(output.getPixel(10, 25)), 20);
        assertEquals(255, Color.blue(output.getPixel(40, 25)), 20);
        assertEquals(new RectF(50 / 300f, 0, 250 / 300f, 1), result.getParcelableExtra("crop_rect"));
        assertEquals(new Rect(50, 0, 250, 200), result.getParcelableExtra("org_photo_rect"));
        assertEquals(activity.orgPhotoPath, result.getStringExtra("org_photo_path"));
    }

    @Test
    public void aPhotoThatCantBeReadIsToldAndCancels() throws Exception {
        // Points to a path in the cache that is never written. The activity should finish
        // cancelled and show the load_failed text in a toast.
        open(new File(AppContext.getContext().getCacheDir(), "missing.jpg").getPath());
        waitFor("given up", activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.load_failed),
                ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
    }
}
