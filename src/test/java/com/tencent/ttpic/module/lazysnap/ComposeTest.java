/*
 * Runs the compose screen (LazySnapController) under Robolectric with native graphics, using the
 * two-colour photo from CutoutTest and a green square cut-out written to the cache. The helpers
 * build that input, read back rendered pixels at photo coordinates, click effects and feed timed
 * touch events. The tests check the first render, a missing cut-out, effects rendered through the
 * screen's manager, dragging, turning, scaling, mirroring and clearing of the placed picture, and
 * the saved JPEG. Most tests call open() first, because the other helpers read the screen and
 * picture fields it sets.
 */
package com.tencent.ttpic.module.lazysnap;

import static com.tencent.ttpic.module.lazysnap.CutoutTest.photo;
import static com.tencent.ttpic.module.lazysnap.CutoutTest.tap;
import static com.tencent.ttpic.module.lazysnap.CutoutTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.ttpic.R;
import com.tencent.ttpic.logic.db.MaterialMetaData;
import com.tencent.ttpic.module.editor.EditorTestBase;
import com.tencent.ttpic.util.AppContext;
import com.tencent.ttpic.util.SizeConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeTest {

    /**
     * The activity under test, set by open() or built directly in a test.
     */
    private LazySnapController screen;

    /**
     * The view that holds the movable cut-out; touches are sent straight to it.
     */
    private PicFrameView picture;

    /**
     * Event clock for touch(), bumped 20 ms per event so each MotionEvent is later than the one
     * before.
     */
    private long time;

    /** The red-and-blue photo with a green square cut out at (10, 20)-(40, 60). */
    private void open() throws Exception {
        // A transparent 120x80 bitmap the size of the photo; the clip limits drawColor to the
        // square, so only (10, 20)-(40, 60) turns green.
        Bitmap cutout = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cutout);
        canvas.clipRect(10, 20, 40, 60);
        canvas.drawColor(Color.GREEN);
        File file = new File(AppContext.getContext().getCacheDir(), "square.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cutout.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The photo goes in as the intent data and the cut-out file path as the EXTRA_CUTOUT
        // extra.
        screen = Robolectric.buildActivity(LazySnapController.class, new Intent().setData(photo("compose.png"))
                .putExtra(LazySnapController.EXTRA_CUTOUT, file.getPath())).setup().visible().get();
        picture = (PicFrameView) screen.findViewById(R.id.compose_picture);
        // Waits until the manager exists, the picture holds a bitmap, rendering is done and layout
        // has given the view a width, so later pixel and coordinate reads are valid.
        waitFor("the cut-out is over the photo", () -> screen.manager != null && !picture.isBitmapEmpty()
                && !screen.manager.isBusy() && picture.getWidth() > 0);
    }

    /** What the screen shows at a point of the photo, which is 120x80. */
    private int shows(float x, float y) {
        // Runs pending main-thread work first so the draw shows the latest state.
        ShadowLooper.idleMainLooper();
        // Draws the picture's parent, not the picture alone, so the photo under the cut-out is in
        // the shot too.
        View area = (View) picture.getParent();
        Bitmap shot = Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888);
        area.draw(new Canvas(shot));
        android.graphics.RectF place = screen.editor.place();
        // Maps the photo point into the on-screen rectangle from place(): for example, if place is
        // 240 wide starting at x = 30, photo x 25 maps to 30 + 25 * 240 / 120 = 80.
        return shot.getPixel(Math.round(place.left + x * place.width() / 120), Math.round(place.top + y * place.height() / 80));
    }

    /**
     * Clicks the effect button at this index in compose_effects, then waits for the manager to
     * finish rendering.
     */
    private void effect(int index) throws Exception {
        ((ViewGroup) screen.findViewById(R.id.compose_effects)).getChildAt(index).performClick();
        waitFor("rendered", () -> !screen.manager.isBusy());
        ShadowLooper.idleMainLooper();
    }

    private void touch(int action, float x, float y) {
        picture.dispatchTouchEvent(MotionEvent.obtain(0, time += 20, action, x, y, 0));
    }

    /**
     * Angle of the matrix's rotation, from atan2(sin, cos) as stored in MSKEW_Y and MSCALE_X; with
     * uniform scale the scale cancels, so a 90 degree turn gives atan2(s, 0) = 90.
     */
    private static float degrees(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
    }

    @Test
    public void thePhotoOpensWithTheCutOutOverIt() throws Exception {
        open();
        // (25, 40) is inside the green square; (50, 40) is outside it on the red half, and (90,
        // 40) is on the blue half.
        assertEquals(Color.GREEN, shows(25, 40));
        assertEquals(Color.RED, shows(50, 40));
        assertEquals(Color.BLUE, shows(90, 40));

        // A 72x1000 transparent photo, much taller than wide, opened with a cut-out path that does
        // not exist.
        File tall = new File(AppContext.getContext().getCacheDir(), "tall.png");
        try (FileOutputStream out = new FileOutputStream(tall)) {
            Bitmap.createBitmap(72, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen = Robolectric.buildActivity(LazySnapController.class, new Intent().setData(Uri.fromFile(tall))
                .putExtra(LazySnapController.EXTRA_CUTOUT, "/missing.png")).setup().visible().get();
        waitFor("the photo is shown", () -> screen.imageLoaded);
        // The loaded image's height must equal SizeConfig.MAX_HEIGHT even though the file is 1000
        // pixels high.
        assertEquals("a narrow photo grows to the height limit", SizeConfig.MAX_HEIGHT, screen.editor.getImage().getHeight());
    }

    @Test
    public void withACutOutThatCannotBeReadTheEffectsDoNothing() throws Exception {
        // The cut-out path does not exist, so there is no picture to apply effects to.
        screen = Robolectric.buildActivity(LazySnapController.class, new Intent().setData(photo("compose.png"))
                .putExtra(LazySnapController.EXTRA_CUTOUT, "/missing.png")).setup().visible().get();
        waitFor("the photo is shown", () -> screen.imageLoaded);
        ViewGroup effects = (ViewGroup) screen.findViewById(R.id.compose_effects);
        // tap() sends real touches, which a disabled button ignores; the screen must stay open
        // after every effect has been tapped.
        for (int i = 0; i < effects.getChildCount(); i++) {
            tap(effects.getChildAt(i));
        }
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anEffectRendersThroughTheManagerNoneUndoesItAndABrokenOneRendersPlain() throws Exception {
        // A material folder whose material.json is not valid JSON.
        File broken = new File(AppContext.getContext().getFilesDir(), "broken");
        broken.mkdirs();
        Files.write(new File(broken, "material.json").toPath(), "{not json".getBytes());
        // Registers the broken folder as a material row in the buckle category, so the screen
        // lists it among the effects when it opens.
        ContentValues row = new ContentValues();
        row.put("id", "broken");
        row.put("name", "Broken");
        row.put("type", 1);
        row.put("category_id", "buckle");
        row.put("path", broken.getPath());
        AppContext.getContext().getContentResolver().insert(MaterialMetaData.CONTENT_URI, row);
        open();
        Bitmap photo = screen.editor.getImage();
        // Photo point (25, 40) scaled to the editor image's size; at width 240 this is x = 50. The
        // point is in the cut-out square and on the red half.
        int x = photo.getWidth() * 25 / 120;
        int y = photo.getHeight() / 2;
        ViewGroup effects = (ViewGroup) screen.findViewById(R.id.compose_effects);
        // Picks the last effect, the one the test expects to be the broken material.
        effect(effects.getChildCount() - 1);
        waitFor("the broken one leaves the photo plain", () -> !screen.manager.isBusy());
        // The broken material must leave the image plain, showing the photo's red there.
        assertEquals(Color.RED, screen.editor.getImage().getPixel(x, y));
        effect(1);
        // Effect 1 must make the subject's pixel fully transparent in the editor image.
        waitFor("lifted: the subject is cut from the photo", () -> Color.alpha(screen.editor.getImage().getPixel(x, y)) == 0);
        effect(0);
        // Effect 0 must bring back the plain red photo.
        waitFor("no effect", () -> screen.editor.getImage().getPixel(x, y) == Color.RED);
    }

    /** A finger moved from the handle at centre + (x, y), turning by degrees and growing to times. */
    private void handle(float cx, float cy, float x, float y, float degrees, float times) {
        // Presses on the handle, then makes 12 moves (steps 0 to 11) that turn the offset (x, y)
        // by degrees * step / 11 and scale it by a factor growing linearly from 1 to times; at
        // step 11 the finger is at the full angle and size. Releasing at the centre ends the
        // gesture.
        touch(MotionEvent.ACTION_DOWN, cx + x, cy + y);
        for (int step = 0; step <= 11; step++) {
            double a = Math.toRadians(degrees * step / 11);
            float grow = 1 + (times - 1) * step / 11;
            touch(MotionEvent.ACTION_MOVE, cx + grow * (float) (x * Math.cos(a) - y * Math.sin(a)),
                    cy + grow * (float) (x * Math.sin(a) + y * Math.cos(a)));
        }
        touch(MotionEvent.ACTION_UP, cx, cy);
    }

    @Test
    public void thePictureIsDraggedTurnedScaledAndMirrored() throws Exception {
        open();
        android.graphics.RectF place = screen.editor.place();
        float cx = place.centerX();
        float cy = place.centerY();
        // Drags the picture 30 pixels right in two moves; afterwards its matrix translation must
        // be place.left + 30, within one pixel.
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        touch(MotionEvent.ACTION_MOVE, cx + 10, cy);
        touch(MotionEvent.ACTION_MOVE, cx + 30, cy);
        touch(MotionEvent.ACTION_UP, cx + 30, cy);
        float[] v = new float[9];
        picture.getmPicMatrix().getValues(v);
        assertEquals(place.left + 30, v[Matrix.MTRANS_X], 1);

        // The picture's centre has moved with the drag, so the handle offsets are measured from
        // the new centre.
        cx += 30;
        // Half the placed size, so (hx, hy) is the bottom-right corner, where the turn gesture
        // starts.
        float hx = place.width() / 2;
        float hy = place.height() / 2;
        handle(cx, cy, hx, hy, 88, 1);
        // The finger turns 88 degrees, but the matrix must end at exactly 90.
        assertEquals("88 degrees snapped to 90", 90, degrees(picture.getmPicMatrix()), 0.01);
        // After a 90 degree turn the corner (hx, hy) lies at (-hy, hx); the finger presses there
        // and a second finger then goes down on the centre.
        touch(MotionEvent.ACTION_DOWN, cx - hy, cy + hx);
        touch(MotionEvent.ACTION_MOVE, cx - hy, cy + hx);
        picture.dispatchTouchEvent(EditorTestBase.touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - hy, cy + hx, cx, cy));
        picture.dispatchTouchEvent(EditorTestBase.touch(MotionEvent.ACTION_MOVE, cx - hy, cy + hx, cx, cy));
        touch(MotionEvent.ACTION_UP, cx - hy, cy + hx);
        // The two-finger gesture on the held handle must leave the angle at 90 degrees.
        assertEquals("a second finger on the held handle starts its own pinch", 90, degrees(picture.getmPicMatrix()), 0.01);
        // Pulls the handle outward to 30 times its distance with no turn; hypot(MSCALE_X, MSKEW_Y)
        // is the uniform scale, which must stop at 8.
        handle(cx, cy, -hy, hx, 0, 30);
        picture.getmPicMatrix().getValues(v);
        assertEquals("scaled at most 8 times", 8, Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]), 0.01);
        // Matrix scale 8 divided by the starting scale place.width / image width, which is how far
        // the corner offsets have grown from their start.
        float k = 8 / (place.width() / screen.editor.getImage().getWidth());
        // Taps the corner that began at (hx, -hy): turned 90 degrees it lies at (hy, hx), and k
        // gives its grown distance. The tap must mirror the picture.
        touch(MotionEvent.ACTION_DOWN, cx + k * hy, cy + k * hx);
        touch(MotionEvent.ACTION_UP, cx + k * hy, cy + k * hx);
        picture.getmPicMatrix().getValues(v);
        // A negative determinant of the 2x2 part means the transform now includes a reflection.
        assertTrue("mirrored", v[Matrix.MSCALE_X] * v[Matrix.MSCALE_Y] - v[Matrix.MSKEW_X] * v[Matrix.MSKEW_Y] < 0);
        // After clear() the picture has no bitmap, and a drag must not bring one back.
        picture.clear();
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        touch(MotionEvent.ACTION_MOVE, cx + 10, cy);
        touch(MotionEvent.ACTION_UP, cx + 10, cy);
        assertTrue("cleared, a drag takes nothing", picture.isBitmapEmpty());
    }

    @Test
    public void saveWritesTheCutOutWhereItWasPlaced() throws Exception {
        open();
        android.graphics.RectF place = screen.editor.place();
        // The same 30 pixel drag as in the drag test; after save the screen finishes and its
        // result intent points at the written JPEG.
        touch(MotionEvent.ACTION_DOWN, place.centerX(), place.centerY());
        touch(MotionEvent.ACTION_MOVE, place.centerX() + 10, place.centerY());
        touch(MotionEvent.ACTION_MOVE, place.centerX() + 30, place.centerY());
        touch(MotionEvent.ACTION_UP, place.centerX() + 30, place.centerY());
        screen.findViewById(R.id.compose_save).performClick();
        waitFor("saved", screen::isFinishing);
        Bitmap jpeg = BitmapFactory.decodeFile(shadowOf(screen).getResultIntent().getData().getPath());
        // Photo-to-JPEG scale, and the 30 screen pixels turned into JPEG pixels through the placed
        // width.
        float scale = jpeg.getWidth() / 120f;
        float moved = 30 * jpeg.getWidth() / place.width();
        // Photo x 38 was inside the square, so once moved right it must read green; x 12 was near
        // the square's left edge and must now show the red photo. The 30 tolerance allows for JPEG
        // loss.
        assertEquals("moved right", 255, Color.green(jpeg.getPixel(Math.round(38 * scale + moved), jpeg.getHeight() / 2)), 30);
        assertEquals("where it was, the photo", 255, Color.red(jpeg.getPixel(Math.round(12 * scale), jpeg.getHeight() / 2)), 30);
    }
}
