/*
 * Drives the makeup screen through Robolectric, from a shared photo to a saved result. Each test
 * writes a grey photo to the cache, launches the editor with an ACTION_SEND intent and waits until
 * face detection has ended. The helpers pick materials by clicking a tab and then a child of the
 * materials list. They read colours straight from the photo ImageView's bitmap at photo
 * coordinates, and the tests also check the controller's face, intensity and bitmap state. The
 * activity and its controller are kept in fields so the last test can run the same activity
 * through pause, stop and destroy.
 */
package com.tencent.ttpic.module.cosmetics;

import static com.tencent.ttpic.module.editor.EditorTestBase.slide;
import static com.tencent.ttpic.module.lazysnap.CutoutTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.ttpic.R;
import com.tencent.ttpic.util.AppContext;
import com.tencent.ttpic.util.SizeF;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CosmeticsTest {

    /**
     * Opaque mid-grey with 0x80 in each channel. reddened() rejects it because 0x80 is not above
     * 0xA0 red and not below 0x60 green, so untouched areas never pass as lips.
     */
    private static final int GREY = 0xFF808080;

    /**
     * Kept from the last open() so the save test can drive pause, stop and destroy on that same
     * activity.
     */
    private ActivityController<CosmeticsEditor> started;

    private CosmeticsEditor screen;

    /** A grey 200x250 photo, with a white corner unless plain; sent as ACTION_SEND does. */
    private void open(boolean plain) throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
        photo.eraseColor(GREY);
        // Unless plain, the top-left gets a black 10x10 square (a default Paint draws opaque
        // black) with one white pixel at (1, 1). The first test expects a face to be found with
        // this mark and the tap-eyes hint without it.
        if (!plain) {
            new Canvas(photo).drawRect(0, 0, 10, 10, new android.graphics.Paint());
            photo.setPixel(1, 1, Color.WHITE);
        }
        File file = new File(AppContext.getContext().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setup() runs create, start and resume, and visible() attaches the window, so views are
        // laid out before clicks and pixel reads.
        started = Robolectric.buildActivity(CosmeticsEditor.class, new Intent(Intent.ACTION_SEND)
                .setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))).setup().visible();
        screen = started.get();
        // Detection can end in two ways, a face found or the hint shown, so once the original
        // bitmap is loaded the wait accepts either.
        waitFor("looked for a face", () -> screen.controller.getOriginalBitmap() != null
                && (screen.controller.hasFaceDetected() || hint().getVisibility() == View.VISIBLE));
    }

    private TextView hint() {
        return (TextView) screen.findViewById(R.id.cosmetics_hint);
    }

    /** What the screen shows at a point of the photo. */
    private int shows(Point point) {
        // Idles the main looper so pending updates reach the ImageView. The point then indexes the
        // drawable's bitmap directly, so it is in photo pixels, not view pixels.
        ShadowLooper.idleMainLooper();
        ImageView photo = (ImageView) screen.findViewById(R.id.cosmetics_photo);
        return ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(point.x, point.y);
    }

    private Point mouth() {
        Point point = new Point();
        // Uses feature index 2 with a zero size; the tests read the lips colour at the point the
        // controller fills in here.
        screen.controller.getFeaturePoint(point, new SizeF(0, 0), 2);
        return point;
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    /** Picks the part's tab, then its material. */
    private void material(int tab, int index) {
        ((ViewGroup) screen.findViewById(R.id.cosmetics_tabs)).getChildAt(tab).performClick();
        ((ViewGroup) screen.findViewById(R.id.cosmetics_materials)).getChildAt(index).performClick();
    }

    /**
     * Clicks the tab first so the materials list shown belongs to it, then reads whether the child
     * at index is selected.
     */
    private boolean chosen(int tab, int index) {
        ShadowLooper.idleMainLooper();
        ((ViewGroup) screen.findViewById(R.id.cosmetics_tabs)).getChildAt(tab).performClick();
        return ((ViewGroup) screen.findViewById(R.id.cosmetics_materials)).getChildAt(index).isSelected();
    }

    private static boolean reddened(int color) {
        // Means strong red with little green: 0xFFFF0000 passes, while grey 0xFF808080 fails both
        // tests.
        return Color.red(color) > 0xA0 && Color.green(color) < 0x60;
    }

    @Test
    public void aFaceIsFoundOrPlacedByTappingItsEyes() throws Exception {
        open(false);
        assertTrue(screen.controller.hasFaceDetected());
        // Detection alone changes no pixels, so the mouth still shows the photo's grey.
        assertEquals(GREY, shows(mouth()));

        open(true);
        assertEquals(screen.getString(R.string.cosmetics_tap_eyes), hint().getText().toString());
        ImageView photo = (ImageView) screen.findViewById(R.id.cosmetics_photo);
        // Eye positions in photo pixels, left then right, mapped through the ImageView's matrix
        // into view pixels so the taps land on them.
        float[] eyes = {70, 110, 130, 110};
        photo.getImageMatrix().mapPoints(eyes);
        for (int i = 0; i < 4; i += 2) {
            photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, eyes[i], eyes[i + 1], 0));
            photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, eyes[i], eyes[i + 1], 0));
        }
        // After the two taps the face counts as found and the hint is gone; each eye is then
        // checked to within 2 photo pixels.
        waitFor("placed", () -> screen.controller.hasFaceDetected() && hint().getVisibility() == View.GONE);
        assertEquals(70, screen.controller.getFaceParam().leftEye.x, 2);
        assertEquals(110, screen.controller.getFaceParam().rightEye.y, 2);
    }

    @Test
    public void lipsColourTheMouthAndALookMakesUpSeveralPartsAndResetsTheTabs() throws Exception {
        open(false);
        material(0, 0);
        waitFor("red lips", () -> reddened(shows(mouth())));
        // A point near the top of the 250-tall photo stays grey after the lips are picked.
        assertEquals("the rest stays", GREY, shows(new Point(100, 20)));

        material(1, 0);
        // 15 photo pixels below the left eye's box, where the blush should show.
        Point cheek = new Point(screen.controller.getFaceParam().leftEyeRect.centerX(),
                screen.controller.getFaceParam().leftEyeRect.bottom + 15);
        waitFor("blush", () -> shows(cheek) != GREY);
        int blush = shows(cheek);
        // Picks lips material 1, then the tab-3 material. The test expects the tab-3 choice to
        // change lips, blush and the area 2 pixels above the left eye, and then to leave lips
        // material 0 selected and no blush selected.
        material(0, 1);
        material(3, 0);
        Point eye = new Point(screen.controller.getFaceParam().leftEyeRect.centerX(),
                screen.controller.getFaceParam().leftEyeRect.top - 2);
        waitFor("the look's lips, blush and eye shadow", () -> reddened(shows(mouth())) && shows(cheek) != blush
                && shows(eye) != GREY);
        assertFalse("the blush tab is reset", chosen(1, 0));
        assertTrue("the look's lips are chosen", chosen(0, 0));
    }

    @Test
    public void intensityClearResetUndoAndRedo() throws Exception {
        open(false);
        material(0, 0);
        waitFor("red lips", () -> reddened(shows(mouth())));
        SeekBar intensity = (SeekBar) screen.findViewById(R.id.cosmetics_intensity);
        // Picking a material sets the slider to 80; a tap at 30% of its track makes the controller
        // report 30.
        assertEquals(80, intensity.getProgress());
        slide(intensity, 0.3f);
        assertEquals(30, screen.controller.getIntensity(1));
        waitFor("fainter", () -> !reddened(shows(mouth())) && shows(mouth()) != GREY);
        int fainter = shows(mouth());

        // The history so far holds the material at 80, intensity 30, clear and reset. The undos
        // below walk it back in that order, each restoring both the pixels and the slider.
        click(R.id.cosmetics_clear);
        waitFor("cleared", () -> shows(mouth()) == GREY);
        click(R.id.cosmetics_reset);
        waitFor("reset", () -> shows(mouth()) != GREY);
        View undo = screen.findViewById(R.id.cosmetics_undo);
        View redo = screen.findViewById(R.id.cosmetics_redo);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        click(R.id.cosmetics_undo);
        waitFor("undone: cleared again", () -> shows(mouth()) == GREY && redo.isEnabled());
        click(R.id.cosmetics_undo);
        waitFor("undone: the fainter lips", () -> shows(mouth()) == fainter);
        assertEquals(30, screen.controller.getIntensity(1));
        assertEquals(30, intensity.getProgress());
        // Tapping 30% again changes nothing, and the test expects that to keep the redo branch.
        slide(intensity, 0.3f);
        assertTrue("a slider left as it was keeps redo", redo.isEnabled());
        click(R.id.cosmetics_undo);
        waitFor("undone: the material's intensity", () -> reddened(shows(mouth())) && intensity.getProgress() == 80);
        click(R.id.cosmetics_undo);
        // Once the material's own step is undone the photo is grey and undo turns off.
        waitFor("all undone", () -> shows(mouth()) == GREY && !undo.isEnabled());
        click(R.id.cosmetics_redo);
        waitFor("redone: red lips", () -> reddened(shows(mouth())) && undo.isEnabled());
    }

    @Test
    public void saveWritesTheMadeUpPhotoAndLeavingReleasesIt() throws Exception {
        open(false);
        material(0, 0);
        waitFor("red lips", () -> reddened(shows(mouth())));
        // Taken before saving, because the check on the saved file uses the same photo
        // coordinates.
        Point mouth = mouth();
        click(R.id.cosmetics_save);
        waitFor("saved", screen::isFinishing);
        Bitmap jpeg = BitmapFactory.decodeFile(shadowOf(screen).getResultIntent().getData().getPath());
        assertTrue(reddened(jpeg.getPixel(mouth.x, mouth.y)));
        // Destroying the activity must clear cosmeticsHandle and both bitmaps; the wait polls
        // until all three are null.
        started.pause().stop().destroy();
        waitFor("released", () -> screen.controller.cosmeticsHandle == null
                && screen.controller.getOriginalBitmap() == null && screen.controller.getResultBitmap() == null);
    }
}
