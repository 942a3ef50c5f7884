/*
 * Tests the cut-out selection screen (LazySelectFieldActivity with its LazySnapFragment) under
 * Robolectric, driving it with strokes in photo coordinates and reading the fragment's mask. The
 * static helpers waitFor, photo and tap are shared with ComposeTest. The tests cover an unreadable
 * photo, the first state, keep and remove strokes, undo, redo and reset, and saving. Saving writes
 * a PNG, a history row and a mask file, and starts the compose screen with the cut-out path.
 */
package com.tencent.ttpic.module.lazysnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.ttpic.R;
import com.tencent.ttpic.logic.db.BuckleHistoryRow;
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
public class CutoutTest {

    /**
     * Set by open(), or built directly by the unreadable-photo test.
     */
    private LazySelectFieldActivity activity;

    private LazySnapFragment fragment;

    /**
     * Event clock for stroke(), bumped 20 ms per event.
     */
    private long time;

    /**
     * Polls the condition up to 300 times, sleeping 10 ms and running the main looper each time,
     * about 3 seconds in all. It then asserts the condition, so a timeout fails with the given
     * message.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** A 120x80 photo, red on the left half and blue on the right. */
    static Uri photo(String name) throws Exception {
        // Starts all blue, then the clip limits the red fill to x 0 to 60, the left half.
        Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(photo);
        canvas.clipRect(0, 0, 60, 80);
        canvas.drawColor(Color.RED);
        File file = new File(AppContext.getContext().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private void open() throws Exception {
        // The photo arrives as an ACTION_EDIT intent with a PNG type.
        activity = Robolectric.buildActivity(LazySelectFieldActivity.class,
                new Intent(Intent.ACTION_EDIT).setDataAndType(photo("cutout.png"), "image/png")).setup().visible().get();
        fragment = (LazySnapFragment) activity.getFragmentManager().findFragmentById(R.id.cutout_fragment);
        // Ready once the processor exists and the loading view is hidden.
        waitFor("the photo is in", () -> fragment.processor != null
                && activity.findViewById(R.id.cutout_loading).getVisibility() == View.GONE);
    }

    /**
     * Mask opacity at a photo point; 255 means selected and 0 means not selected.
     */
    private int alpha(int x, int y) {
        return Color.alpha(fragment.processor.getMaskBitmap().getPixel(x, y));
    }

    /** A finger across the select view between two points of the photo. */
    private void stroke(float x0, float y0, float x1, float y1) throws Exception {
        View view = fragment.selectView;
        // Maps photo points into the view the way a centred fit does. For example, a 600x300 view
        // gives scale min(5, 3.75) = 3.75, left (600 - 450) / 2 = 75, and top 0.
        float scale = Math.min(view.getWidth() / 120f, view.getHeight() / 80f);
        float left = (view.getWidth() - 120 * scale) / 2;
        float top = (view.getHeight() - 80 * scale) / 2;
        // Five events, a down, three moves and an up, spaced evenly along the line.
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = x0 + (x1 - x0) * i / 4;
            float y = y0 + (y1 - y0) * i / 4;
            view.dispatchTouchEvent(MotionEvent.obtain(0, time += 20, action, left + x * scale, top + y * scale, 0));
        }
    }

    /**
     * performClick runs the click even if the view is disabled; the looper is then run so its
     * effects land.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A finger's tap on a button, which a disabled button ignores. */
    static void tap(View button) {
        // Unlike performClick, a real down and up pass through touch handling, so a disabled
        // button does nothing.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void withAPhotoThatCannotBeReadTheButtonsDoNothing() throws Exception {
        activity = Robolectric.buildActivity(LazySelectFieldActivity.class, new Intent(Intent.ACTION_EDIT)
                .setDataAndType(Uri.fromFile(new File("/missing.png")), "image/png")).setup().visible().get();
        waitFor("loading hidden", () -> activity.findViewById(R.id.cutout_loading).getVisibility() == View.GONE);
        // Taps undo, redo, reset and save on a screen whose photo failed to load; the screen must
        // stay open.
        click(R.id.cutout_tools);
        for (int id : new int[] {R.id.cutout_undo, R.id.cutout_redo, R.id.cutout_reset, R.id.cutout_save}) {
            tap(activity.findViewById(id));
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void thePhotoOpensWithNothingSelected() throws Exception {
        open();
        // No mask area yet, undo, redo and save are disabled, the keep (front) mode is chosen and
        // the panel is shown.
        assertTrue(fragment.processor.getMaskBounds().isEmpty());
        assertFalse(activity.findViewById(R.id.cutout_undo).isEnabled());
        assertFalse(activity.findViewById(R.id.cutout_redo).isEnabled());
        assertFalse(activity.findViewById(R.id.cutout_save).isEnabled());
        assertTrue(activity.findViewById(R.id.cutout_front).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cutout_panel).getVisibility());
    }

    @Test
    public void aKeepStrokeSelectsAndARemoveStrokeUnselects() throws Exception {
        open();
        // A keep stroke along y = 40 across the red half must select (30, 40), but not the blue
        // (90, 40) or the top edge (30, 5).
        stroke(10, 40, 50, 40);
        waitFor("selected", () -> alpha(30, 40) == 255 && activity.findViewById(R.id.cutout_save).isEnabled());
        assertEquals(0, alpha(90, 40));
        assertEquals(0, alpha(30, 5));
        View preview = fragment.previewView;
        Bitmap shot = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(shot));
        // A quarter of the way across the preview lies in the red, selected area.
        assertEquals("the preview shows the cut-out", Color.RED, shot.getPixel(preview.getWidth() / 4, preview.getHeight() / 2));
        // Switches to the remove mode; a vertical stroke at x = 25 must unselect (25, 40) and
        // leave (45, 40) selected.
        click(R.id.cutout_back);
        stroke(25, 30, 25, 50);
        waitFor("unselected", () -> alpha(25, 40) == 0);
        assertEquals(255, alpha(45, 40));
    }

    @Test
    public void undoRedoAndClearStepTheSelection() throws Exception {
        open();
        stroke(10, 40, 50, 40);
        waitFor("selected", () -> activity.findViewById(R.id.cutout_undo).isEnabled());
        // Undo clears the stroke and enables redo; redo brings it back and disables redo again.
        click(R.id.cutout_undo);
        waitFor("undone", () -> alpha(30, 40) == 0);
        assertTrue(activity.findViewById(R.id.cutout_redo).isEnabled());
        click(R.id.cutout_redo);
        waitFor("redone", () -> alpha(30, 40) == 255);
        assertFalse(activity.findViewById(R.id.cutout_redo).isEnabled());
        // Reset is itself a step that undo can take back.
        click(R.id.cutout_reset);
        waitFor("cleared", () -> alpha(30, 40) == 0);
        click(R.id.cutout_undo);
        waitFor("the clearing undone", () -> alpha(30, 40) == 255);
    }

    @Test
    public void saveWritesTheCutOutItsMaskAndItsHistoryAndOpensTheComposeScreen() throws Exception {
        ContentResolver resolver = AppContext.getContext().getContentResolver();
        // Fills the history with 100 older rows, so one more from the save must push one out.
        for (int i = 0; i < 100; i++) {
            ContentValues row = new ContentValues();
            row.put("src_url", "/old/" + i + ".jpg");
            row.put("mask_url", "/old/" + i + ".dat");
            resolver.insert(BuckleHistoryRow.CONTENT_URI, row);
        }
        open();
        stroke(10, 40, 50, 40);
        waitFor("selected", () -> activity.findViewById(R.id.cutout_save).isEnabled());
        click(R.id.cutout_save);
        waitFor("saved", () -> activity.savedPath != null);
        Bitmap png = BitmapFactory.decodeFile(activity.savedPath);
        // The saved PNG keeps the red subject and is transparent on the blue half.
        assertEquals(Color.RED, png.getPixel(30, 40));
        assertEquals(0, Color.alpha(png.getPixel(90, 40)));
        assertEquals(activity.getString(R.string.save_done),
                ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        try (Cursor rows = resolver.query(BuckleHistoryRow.CONTENT_URI, null, null, null, null)) {
            // Still 100 rows after the save, and the row for /old/0.jpg is gone. The last row is
            // the new one, keyed by the fragment's history key.
            assertEquals("the oldest row gave way", 100, rows.getCount());
            rows.moveToLast();
            BuckleHistoryRow row = new BuckleHistoryRow();
            row.fromCursor(rows);
            assertEquals(fragment.getHistoryKey(), row.srcUrl);
            // The mask file is written in the background and must end up 120 * 80 = 9600 bytes,
            // one byte per photo pixel.
            waitFor("the mask file is written", () -> new File(row.maskUrl).length() == 120 * 80);
        }
        try (Cursor oldest = resolver.query(BuckleHistoryRow.CONTENT_URI, null, "src_url = '/old/0.jpg'", null, null)) {
            assertEquals(0, oldest.getCount());
        }
        // Save must start the compose screen with the saved PNG path in EXTRA_CUTOUT.
        Intent compose = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.savedPath, compose.getStringExtra(LazySnapController.EXTRA_CUTOUT));

        // Opening the same photo again must bring back the saved selection from the history.
        open();
        waitFor("the saved selection is back", () -> alpha(30, 40) == 255);
        assertEquals(0, alpha(90, 40));
        assertNotNull(activity);
    }
}
