/*
 * Checks the photo editor's main flow: how an intent brings a photo in, which tool panel is shown,
 * rotation and the edit history, what the screen shows and what saving writes out. Each test opens
 * the editor through EditorTestBase helpers and then reads the history's preview bitmaps, the
 * rendered screen or the saved JPEG. The test photo is 120 by 80, red on its left half and blue on
 * its right, so every rotation, zoom or fade can be checked from a few pixels. GLES 3 support is
 * faked through the ActivityManager shadow before the editor opens, because the bokeh button's
 * visibility depends on it.
 */
package com.tencent.ttpic.module.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.ttpic.R;
import com.tencent.ttpic.util.AnimationUtil;
import com.tencent.ttpic.util.AppContext;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's native graphics mode makes Bitmap and Canvas really draw, which the pixel asserts
 * need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest extends EditorTestBase {

    /**
     * The buttons are opened in this order, and each one is checked against the one opened before
     * it.
     */
    private static final int[] TOOLS = {R.id.editor_btn_crop, R.id.editor_btn_rotate, R.id.editor_btn_filter,
        R.id.editor_btn_frame, R.id.editor_btn_adjust, R.id.editor_btn_blur, R.id.editor_btn_doodle,
        R.id.editor_btn_mosaic, R.id.editor_btn_bokeh, R.id.editor_btn_text, R.id.editor_btn_crossflare};

    @Test
    public void thePhotoOpensIntoTheHistory() throws Exception {
        // ACTION_SEND passes the photo as an EXTRA_STREAM rather than as the intent data, and it
        // still lands in the history at full size.
        open(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, photo()));
        assertEquals(120, editor.history.currentPreview.getBitmap().getWidth());
        assertEquals(80, shown().getHeight());
        // A freshly opened photo has nothing to undo.
        assertFalse(editor.findViewById(R.id.editor_undo).isEnabled());

        open(new Intent(Intent.ACTION_EDIT).setDataAndType(photo(), "image/png")
                .putExtra(PhotoEditor.EXTRA_SPECIAL_MODE, true));
        // Runs the main looper for one animation length, so the special-mode panel has finished
        // opening.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(AnimationUtil.DURATION));
        assertTrue("special mode opens its one panel", editor.editPanel.isInSpecialMode());
        // Special mode builds only its own panel, so the crop panel doesn't exist.
        assertEquals(null, editor.editPanel.getPanel(R.id.editor_btn_crop));
    }

    @Test
    public void eachToolButtonShowsItsPanelAndHidesTheOneBefore() throws Exception {
        openEdit();
        // Without a GLES 3 configuration the bokeh button is GONE, yet it stays in TOOLS, and
        // openTool must still select it.
        assertEquals("no GLES 3, no bokeh", View.GONE, editor.findViewById(R.id.editor_btn_bokeh).getVisibility());
        // -1 means there is no earlier tool yet, which skips the hide checks on the first pass.
        int before = -1;
        for (int id : TOOLS) {
            openTool(id);
            assertEquals(id, editor.editPanel.getSelectedId());
            assertTrue(editor.editPanel.getPanel(id).isShown());
            assertTrue(editor.findViewById(id).isSelected());
            if (before != -1) {
                assertFalse(editor.editPanel.getPanel(before).isShown());
                assertFalse(editor.findViewById(before).isSelected());
            }
            before = id;
        }
        // Once a tool is open, the action bar is hidden.
        assertFalse(editor.getActionBar().isShowing());

        ConfigurationInfo gles3 = new ConfigurationInfo();
        gles3.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles3);
        // The editor is opened again only after the GLES 3 configuration is faked, because the
        // button's visibility is decided at open.
        openEdit();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editor_btn_bokeh).getVisibility());
    }

    @Test
    public void rotateTurnsTheImage() throws Exception {
        openEdit();
        openTool(R.id.editor_btn_rotate);
        // Turning left makes the photo 80 by 120 and moves the red half to the bottom, at (40,
        // 110).
        rotateLeft();
        Bitmap turned = editor.history.previewCache[0].getBitmap();
        assertEquals(Color.RED, turned.getPixel(40, 110));
        assertEquals(Color.BLUE, turned.getPixel(40, 10));
        click(R.id.rotate_right);
        // Turning right adds a second edit instead of removing the first, and it brings the width
        // back to 120.
        waitFor("turned back", () -> editor.history.undoStack.size() == 2 && shown().getWidth() == 120);
        assertEquals(Color.RED, editor.history.previewCache[1].getBitmap().getPixel(10, 40));

        click(R.id.rotate_free);
        // Free rotation shows its image_fg view asynchronously, so the wait covers both the view
        // appearing and its drawable.
        waitFor("free rotate shows the photo", () -> editor.findViewById(R.id.image_fg) != null
                && ((android.widget.ImageView) editor.findViewById(R.id.image_fg)).getDrawable() != null);
        View handle = editor.findViewById(R.id.image_fg);
        handle.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        // A horizontal drag along the top of the handle turns the photo by some angle; the asserts
        // only rely on a corner being cut off.
        handle.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 90, 10));
        handle.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 90, 10));
        click(R.id.rotate_apply);
        waitFor("the free turn is in the history", () -> editor.history.undoStack.size() == 3);
        Bitmap free = editor.history.previewCache[0].getBitmap();
        assertEquals(120, free.getWidth());
        // The free turn keeps the width at 120, and the turned-away corner at (0, 0) is
        // transparent.
        assertEquals("a turned corner is cut off", 0, Color.alpha(free.getPixel(0, 0)));
        assertEquals(Color.RED, free.getPixel(30, 40));
    }

    @Test
    public void undoAndRedoStepThroughTheEdits() throws Exception {
        openEdit();
        openTool(R.id.editor_btn_rotate);
        rotateLeft();
        View undo = editor.findViewById(R.id.editor_undo);
        View redo = editor.findViewById(R.id.editor_redo);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        click(R.id.editor_undo);
        // Undo brings back the 120-wide photo and enables redo, while the undo button becomes
        // disabled.
        waitFor("undone", () -> shown().getWidth() == 120 && redo.isEnabled());
        assertFalse(undo.isEnabled());
        click(R.id.editor_redo);
        // Redo shows the turned photo again, 80 wide, and disables redo.
        waitFor("redone", () -> shown().getWidth() == 80 && undo.isEnabled());
        assertFalse(redo.isEnabled());
    }

    @Test
    public void theStartShowsThePhotoInItsColoursAndAspect() throws Exception {
        openEdit();
        Bitmap screen = screen();
        // shownAt takes a point of the 120 by 80 photo and reads where it lands on the screen.
        assertEquals(Color.RED, shownAt(screen, 120, 80, 10, 2));
        assertEquals(Color.BLUE, shownAt(screen, 120, 80, 110, 78));
        // Points just outside the photo's height show the black background, so the photo is fitted
        // without being stretched.
        assertEquals("above the photo", Color.BLACK, shownAt(screen, 120, 80, 10, -2));
        assertEquals("below the photo", Color.BLACK, shownAt(screen, 120, 80, 110, 82));
    }

    @Test
    public void theViewShowsTheTurnedPhotoAndWhileHeldThePhotoBefore() throws Exception {
        openEdit();
        openTool(R.id.editor_btn_rotate);
        click(R.id.rotate_right);
        waitFor("turned", () -> shown().getWidth() == 80);
        // After a right turn the photo is 80 by 120 with the red half on top.
        assertEquals("the left half is on top", Color.RED, shownAt(screen(), 80, 120, 40, 10));
        assertEquals(Color.BLUE, shownAt(screen(), 80, 120, 40, 110));
        editor.photoView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // Holding a finger on the view shows the photo before the turn; the wait ends when the
        // fade is done and animationPhoto is cleared.
        waitFor("before the turn, faded in", () -> shown().getWidth() == 120
                && editor.photoView.renderer.animationPhoto == null);
        assertEquals(Color.RED, shownAt(screen(), 120, 80, 10, 40));
        assertEquals(Color.BLUE, shownAt(screen(), 120, 80, 110, 40));
        editor.photoView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
        // Lifting the finger goes back to the current edit.
        waitFor("after the turn", () -> shown().getWidth() == 80);
        assertEquals(Color.BLUE, shownAt(screen(), 80, 120, 40, 110));
    }

    @Test
    public void pinchDrawsThePhotoLarger() throws Exception {
        openEdit();
        PhotoView view = editor.photoView;
        assertEquals(Color.BLACK, shownAt(screen(), 120, 80, 10, -10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 120, 150));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                120, 150, 180, 150));
        // The fingers move from 60 apart to 120 apart, so the photo is drawn twice as large.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 90, 150, 210, 150));
        ShadowLooper.idleMainLooper();
        // At twice the size, the point 10 above the photo is covered by its red half.
        assertEquals("twice as large, the photo covers it", Color.RED, shownAt(screen(), 120, 80, 10, -10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 90, 150));
        // Two fingers in the edge band, the inside one lifts, and a new finger takes its id.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 120, 150));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 150, 1, 150));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 150, 1, 150, 1, 200));
        // With no index bits, POINTER_UP lifts pointer 0, the finger at x 120, and the next
        // POINTER_DOWN with index 0 takes its place; this sequence ends without any assert.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 120, 150, 1, 150, 1, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 130, 150, 1, 150, 1, 200));
    }

    @Test
    public void saveWritesTheEditedPhotoOrSaysItFailed() throws Exception {
        openEdit();
        openTool(R.id.editor_btn_rotate);
        rotateLeft();
        click(R.id.editor_save);
        waitFor("saved", () -> editor.isFinishing());
        Uri saved = shadowOf(editor).getResultIntent().getData();
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // The saved JPEG keeps the turn, 80 wide by 120 high, with red at the bottom within 20
        // after compression.
        assertEquals(80, jpeg.getWidth());
        assertEquals(120, jpeg.getHeight());
        assertEquals(255, Color.red(jpeg.getPixel(40, 110)), 20);

        openEdit();
        // Clearing the history's cache before saving makes the save fail.
        editor.history.clearCache();
        click(R.id.editor_save);
        waitFor("the failure is told", () -> ShadowToast.getLatestToast() != null);
        // A failed save must not finish the activity, and it is reported through a toast.
        assertFalse(editor.isFinishing());
        assertNotEquals(null, ShadowToast.getLatestToast().getView().findViewById(R.id.text));
        // The toast uses a custom view, so its message is read from its R.id.text TextView and
        // compared with the out-of-memory string.
        assertEquals(editor.getString(R.string.save_failed_oom),
                ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
    }
}
