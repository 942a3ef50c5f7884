/*
 * Drives CollageActivity under Robolectric. open shares three single-colour JPEGs with EXIF
 * capture dates, and the tests then sample what the collage view draws at template points to check
 * slot order, the selection frame, rotating, swapping, replacing, filtering, switching templates
 * and saving. at maps a template point to view pixels from the template's layout size and the
 * view's size, and shows renders the view into a bitmap and reads those pixels. Colours are
 * compared after round keeps the top two bits of each channel, so JPEG error does not break
 * equality. waitFor is used wherever a result arrives after background work.
 */
package com.tencent.ttpic.module.collage;

import static com.tencent.ttpic.module.lazysnap.CutoutTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.ttpic.R;
import com.tencent.ttpic.logic.db.MaterialMetaData;
import com.tencent.ttpic.util.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics mode draws into real Bitmap pixels, which shows and the saved-JPEG check read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {

    /** The grid's slots for three photos, and the strip's, as centres in their templates. */
    private static final float[][] GRID = {{157, 300}, {442, 157}, {442, 442}};
    private static final float[][] STRIP = {{200, 155}, {200, 445}, {200, 735}};

    /**
     * Set by open, which every test calls first.
     */
    private CollageActivity screen;

    /** A photo of one colour, taken on the day of January 2020. */
    private static Uri photo(String name, int color, int day) throws Exception {
        Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        File file = new File(AppContext.getContext().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The date is built as "2020:01:0" + day, so day must be between 1 and 9 to give a
        // two-digit day.
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2020:01:0" + day + " 12:00:00");
        exif.saveAttributes();
        return Uri.fromFile(file);
    }

    /** Sent red (taken 3rd), green (1st) and blue (2nd), in that order. */
    private void open() throws Exception {
        ArrayList<Uri> photos = new ArrayList<>();
        photos.add(photo("red.jpg", Color.RED, 3));
        photos.add(photo("green.jpg", Color.GREEN, 1));
        photos.add(photo("blue.jpg", Color.BLUE, 2));
        // ACTION_SEND_MULTIPLE with EXTRA_STREAM hands the photos to the activity. setup and
        // visible take it through its lifecycle and attach its window, so the views get sizes.
        screen = Robolectric.buildActivity(CollageActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos)).setup().visible().get();
        // Waits until the template has a width and the grid points no longer read as zero, which
        // happens once the photos have been drawn.
        waitFor("laid out", () -> CollageManager.getInstance().getLayoutWidth(screen.collageData) > 0
                && !shows(GRID).equals(round(0, 0, 0)));
    }

    private View view() {
        return screen.findViewById(R.id.collage_view);
    }

    /** Where a point of the template is on the view. */
    private float[] at(float[] point) {
        CollageManager manager = CollageManager.getInstance();
        float width = manager.getLayoutWidth(screen.collageData);
        float height = manager.getLayoutHeight(screen.collageData);
        // Fits the template in the view, keeps its aspect ratio and centres it. For example, a 600
        // by 600 template in a 1080 by 1500 view gives scale 1.8, an x offset of 0 and a y offset
        // of (1500 - 1080) / 2 = 210.
        float scale = Math.min(view().getWidth() / width, view().getHeight() / height);
        return new float[] {(view().getWidth() - width * scale) / 2 + point[0] * scale,
                (view().getHeight() - height * scale) / 2 + point[1] * scale};
    }

    /** The colours the view shows at the points of the template. */
    private String shows(float[]... points) {
        // Runs pending main-looper work first, so the drawing reflects the latest state.
        ShadowLooper.idleMainLooper();
        Bitmap shot = Bitmap.createBitmap(view().getWidth(), view().getHeight(), Bitmap.Config.ARGB_8888);
        view().draw(new Canvas(shot));
        int[] colors = new int[points.length];
        for (int i = 0; i < points.length; i++) {
            float[] p = at(points[i]);
            // The cast truncates, which picks the pixel at or above and to the left of the mapped
            // point.
            colors[i] = shot.getPixel((int) p[0], (int) p[1]);
        }
        return round(colors);
    }

    /** The colours with two bits a channel, as a JPEG keeps them too. */
    private static String round(int... colors) {
        for (int i = 0; i < colors.length; i++) {
            // Keeps alpha and the top two bits of each channel, so Color.RED becomes 0xFFC00000,
            // and a JPEG red of 0xFFFE0100 becomes the same value. The passed array is changed in
            // place.
            colors[i] &= 0xFFC0C0C0;
        }
        return Arrays.toString(colors);
    }

    private void tap(float[] point) {
        float[] p = at(point);
        // A down and an up at the same point, 10 ms apart, act as a tap; the events are dispatched
        // straight to the view.
        view().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, p[0], p[1], 0));
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    @Test
    public void thePhotosAreLaidOutInTheirSlotsByDate() throws Exception {
        open();
        // The photos were sent as red, green and blue but taken on the 3rd, 1st and 2nd, so the
        // slots in date order show green, blue and red.
        assertEquals(round(Color.GREEN, Color.BLUE, Color.RED), shows(GRID));

        File turned = new File(photo("turned.jpg", Color.RED, 1).getPath());
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // At 0.5 the 120 by 80 file would give 60 by 40. The expected 40 by 60 is the size after
        // the EXIF 90-degree turn.
        Bitmap element = CollageManager.getInstance().getBitmap("turned.jpg", turned.getParent(), false, true, 0.5f);
        assertEquals("a turned template file keeps its shape", 40, element.getWidth());
        assertEquals(60, element.getHeight());
    }

    @Test
    public void anotherTemplateLaysThePhotosOutAgainUnturnedAndUnfiltered() throws Exception {
        // A collage template row with mask 1, which the test expects to show up as a disabled
        // third template button.
        ContentValues row = new ContentValues();
        row.put("id", "locked");
        row.put("name", "Locked");
        row.put("type", 1);
        row.put("category_id", "collage");
        row.put("path", "assets://collage/grid");
        row.put("mask", 1);
        AppContext.getContext().getContentResolver().insert(MaterialMetaData.CONTENT_URI, row);
        open();
        ViewGroup templates = (ViewGroup) screen.findViewById(R.id.collage_templates);
        assertFalse("a locked template can't be chosen", templates.getChildAt(2).isEnabled());
        // Selects the first slot, then rotates and filters its photo. The wait ends when the
        // item's bitmap is a different object.
        tap(GRID[0]);
        Bitmap before = screen.collageData.items.get(0).bitmap;
        click(R.id.collage_rotate);
        click(R.id.collage_filter);
        waitFor("turned and filtered", () -> screen.collageData.items.get(0).bitmap != before);
        // Choosing the second template, the strip, must lay the photos out in the order they were
        // sent, not by date, and leave every item with zero rotation and offsetX.
        templates.getChildAt(1).performClick();
        waitFor("the strip shows them as they were sent", () -> shows(STRIP).equals(round(Color.RED, Color.GREEN, Color.BLUE)));
        for (CollageItem item : screen.collageData.items) {
            assertEquals(0, item.rotation + item.offsetX, 0);
        }
    }

    @Test
    public void aTappedPhotoIsFramedTurnedSwappedReplacedAndFiltered() throws Exception {
        open();
        tap(GRID[0]);
        // After the tap, template point (20, 300), left of the first slot's centre, shows the
        // frame colour.
        assertEquals("framed", round(0xFF00B4FF), shows(new float[] {20, 300}));
        click(R.id.collage_rotate);
        // One rotate click gives the selected item a rotation of 90.
        assertEquals(90, CollageManager.getInstance().getItemRotation(screen.collageData, 0), 0);
        // In swap mode the next tapped slot trades photos with the selected one, so green and red
        // change places.
        click(R.id.collage_swap);
        tap(GRID[2]);
        waitFor("swapped", () -> shows(GRID).equals(round(Color.RED, Color.BLUE, Color.GREEN)));

        // Replace starts an ACTION_GET_CONTENT pick for a result. The yellow photo fed back lands
        // in slot 2, where green was.
        click(R.id.collage_replace);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(photo("yellow.jpg", Color.YELLOW, 4)));
        waitFor("replaced", () -> shows(GRID).equals(round(Color.RED, Color.BLUE, Color.YELLOW)));

        // The bitmap is compared by reference to detect the filtered copy, and offsetX ends at 2
        // afterwards.
        Bitmap before = screen.collageData.items.get(2).bitmap;
        click(R.id.collage_filter);
        waitFor("filtered by the engine", () -> screen.collageData.items.get(2).bitmap != before);
        assertEquals(2, screen.collageData.items.get(2).offsetX);
    }

    @Test
    public void saveWritesTheCollageOrTellsWhyItCouldNot() throws Exception {
        open();
        // Putting a plain file where the pictures directory should be makes the write fail. The
        // save_failed_write toast must appear, and the activity must stay open.
        File pictures = screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pictures.delete();
        pictures.createNewFile();
        click(R.id.collage_save);
        waitFor("told", () -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.save_failed_write),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertFalse(screen.isFinishing());

        // With the file removed, the save succeeds, the activity finishes, and the result intent
        // carries the JPEG's file URI.
        pictures.delete();
        click(R.id.collage_save);
        waitFor("saved", screen::isFinishing);
        Bitmap jpeg = BitmapFactory.decodeFile(shadowOf(screen).getResultIntent().getData().getPath());
        int[] pixels = new int[4];
        // The saved JPEG is read at raw template coordinates without at, so the output is expected
        // at the template's own size.
        for (int i = 0; i < 3; i++) {
            pixels[i] = jpeg.getPixel((int) GRID[i][0], (int) GRID[i][1]);
        }
        // Pixel (5, 5) lies outside the three slots, and its expected colour is the fourth value.
        pixels[3] = jpeg.getPixel(5, 5);
        assertEquals(round(Color.GREEN, Color.BLUE, Color.RED, 0xFFF3E6C8), round(pixels));
    }
}
