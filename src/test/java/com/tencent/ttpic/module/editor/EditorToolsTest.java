/*
 * Covers the editor's crop, filter, adjust, frame and blur tools, and how their steps pass through
 * undo, redo and save. Each test opens the 120x80 photo and one tool, then works it with clicks,
 * list taps, slider taps and synthetic drags. After each committed step it waits for the history
 * to reach the expected count before reading the top preview image or the saved file.
 */
package com.tencent.ttpic.module.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.ttpic.R;
import com.tencent.ttpic.module.editor.actions.TiltTouchView;
import com.tencent.ttpic.util.state.EffectState;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class EditorToolsTest extends EditorTestBase {

    /** A finger put down at (x0, y0), moved to (x1, y1) in 40 ms and lifted. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // Uses fixed times from 1000 ms: the down, a move to the midpoint at +20, a move to the
        // end at +40 and the up at +40.
        long start = 1000;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE,
                (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private void tapChild(int list, int index) {
        ((ViewGroup) editor.findViewById(list)).getChildAt(index).performClick();
    }

    @Test
    public void cropCutsToTheFrameKeepingItsRatioAndCancelLeavesThePhoto() throws Exception {
        openEdit();
        openTool(R.id.editor_btn_crop);
        click(R.id.crop_11);
        click(R.id.crop_cancel);
        // Cancel leaves the history empty, the shown photo at its full 120 width and nothing to
        // redo.
        waitFor("cancelled", () -> editor.history.undoStack.isEmpty() && editor.history.popped);
        assertEquals(120, shown().getWidth());
        assertFalse(editor.findViewById(R.id.editor_redo).isEnabled());

        click(R.id.crop_11);
        click(R.id.crop_apply);
        waitForEdits(1);
        // 1:1 on the 120x80 photo keeps the largest square, 80x80; 3:4 on that square then gives
        // 60x80.
        assertEquals(80, image().getWidth());
        assertEquals(80, image().getHeight());
        click(R.id.crop_34);
        click(R.id.crop_apply);
        waitForEdits(2);
        assertEquals(60, image().getWidth());
        assertEquals(80, image().getHeight());

        click(R.id.crop_free);
        View frame = editor.getCropView();
        // The fit scale for the 60x80 photo. The frame's right edge sits 30 photo pixels right of
        // centre, and dragging it to the centre halves the width to 30.
        float scale = Math.min(frame.getWidth() / 60f, frame.getHeight() / 80f);
        float middle = frame.getHeight() / 2f;
        drag(frame, frame.getWidth() / 2f + 30 * scale, middle, frame.getWidth() / 2f, middle);
        click(R.id.crop_apply);
        waitForEdits(3);
        assertEquals("the dragged frame's half", 30, image().getWidth());
        assertEquals(80, image().getHeight());
        // The test expects the kept left half to end in red at column 29.
        assertEquals(Color.RED, image().getPixel(29, 40));
    }

    @Test
    public void aFilterIsAnEditASwipeChoosesTheNextAndTheSliderCommitsTheIntensity() throws Exception {
        openEdit();
        openTool(R.id.editor_btn_filter);
        tapChild(R.id.filter_list, 1);
        waitForEdits(1);
        ViewGroup filters = editor.findViewById(R.id.filter_list);
        assertTrue(filters.getChildAt(1).isSelected());

        View photo = editor.getTouchView();
        // A 40 ms swipe from right to left over 80% of the view's width picks the next filter and
        // commits it as a second edit.
        drag(photo, photo.getWidth() * 0.9f, photo.getHeight() / 2f, photo.getWidth() * 0.1f, photo.getHeight() / 2f);
        waitForEdits(2);
        assertTrue("swiped left to the next", filters.getChildAt(2).isSelected());
        assertFalse(filters.getChildAt(1).isSelected());

        slide(R.id.filter_intensity, 0.4f);
        waitForEdits(3);
        int progress = ((android.widget.SeekBar) editor.findViewById(R.id.filter_intensity)).getProgress();
        assertTrue(progress < 100);
        // The committed intensity is the slider's progress over 100, stored in the top state's
        // params.
        assertEquals(progress / 100f, ((EffectState) top()).getParams().get("intensity"));
    }

    @Test
    public void anAdjustButtonCommitsItsLevelAndAgainTheNext() throws Exception {
        openEdit();
        openTool(R.id.editor_btn_adjust);
        tapChild(R.id.adjust_list, 0);
        waitForEdits(1);
        // The first adjust button steps its level with each tap, 25 then 50, and each tap is a new
        // edit.
        assertEquals(25, ((EffectState) top()).value);
        tapChild(R.id.adjust_list, 0);
        waitForEdits(2);
        assertEquals(50, ((EffectState) top()).value);
    }

    @Test
    public void aFrameBordersTheImageAndTheArrowsMoveThePhotoInsideIt() throws Exception {
        openEdit();
        openTool(R.id.editor_btn_frame);
        tapChild(R.id.frame_list, 0);
        waitForEdits(1);
        // The image stays 120 wide with white at x 5, while red at 20 and blue at 64 show the
        // photo inside the border; the right arrow then shifts the photo so x 64 is red.
        assertEquals(Color.WHITE, image().getPixel(5, 40));
        assertEquals(Color.RED, image().getPixel(20, 40));
        assertEquals(Color.BLUE, image().getPixel(64, 40));
        click(R.id.frame_right);
        waitForEdits(2);
        assertEquals(Color.WHITE, image().getPixel(5, 40));
        assertEquals("the photo moved right", Color.RED, image().getPixel(64, 40));
    }

    @Test
    public void cropAndFrameAreUndoneRedoneAndSaved() throws Exception {
        openEdit();
        openTool(R.id.editor_btn_crop);
        click(R.id.crop_11);
        click(R.id.crop_apply);
        waitForEdits(1);
        openTool(R.id.editor_btn_frame);
        tapChild(R.id.frame_list, 0);
        waitForEdits(2);
        click(R.id.editor_undo);
        waitForEdits(1);
        // With the frame undone, column 5 is the cropped photo's red again.
        assertEquals("no frame", Color.RED, image().getPixel(5, 40));
        click(R.id.editor_undo);
        // The history is empty here, so this checks it directly together with the shown width back
        // at 120.
        waitFor("the whole photo", () -> editor.history.undoStack.isEmpty() && shown().getWidth() == 120);
        click(R.id.editor_redo);
        click(R.id.editor_redo);
        waitForEdits(2);
        assertEquals(Color.WHITE, image().getPixel(5, 40));

        click(R.id.editor_save);
        waitFor("saved", () -> editor.isFinishing());
        Bitmap jpeg = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getData().getPath());
        assertEquals(80, jpeg.getWidth());
        assertEquals(80, jpeg.getHeight());
        // The saved file is 80x80, and its colours are checked within 20. White at column 3 has
        // full blue; red at column 20 has full red and no blue.
        assertEquals(255, Color.blue(jpeg.getPixel(3, 40)), 20);
        assertEquals(255, Color.red(jpeg.getPixel(20, 40)), 20);
        assertEquals(0, Color.blue(jpeg.getPixel(20, 40)), 20);
    }

    /** How much blue the blur has brought into the red half, near the middle at the top. */
    private int blurredBlue() {
        // Column 59 is the last red column and row 5 is near the top, outside a focus area centred
        // on the photo, so any blue there has been blurred in.
        return Color.blue(image().getPixel(59, 5));
    }

    @Test
    public void eachBlurShapeShowsItsFocusAreaInPlaceOfTheOneBeforeAndADragMovesIt() throws Exception {
        openEdit();
        openTool(R.id.editor_btn_blur);
        TiltTouchView view = editor.getTiltView();
        int[] shapes = {R.id.blur_circle, R.id.blur_band, R.id.blur_ellipse};
        // Each shape in turn shows the tilt view and sets mode 1, 2 and then 3. The history still
        // holds one edit afterwards, since each shape replaces the one before.
        for (int i = 0; i < shapes.length; i++) {
            click(shapes[i]);
            assertEquals(View.VISIBLE, view.getVisibility());
            assertEquals(i + 1, view.getCurrentTag().mode);
        }
        waitForEdits(1);
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth() / 2f + 30, view.getHeight() / 2f);
        // The 30-pixel drag to the right moves the centre past the middle value of 0.5.
        assertTrue(view.getCurrentTag().centerX > 0.5f);
    }

    @Test
    public void theBlurFollowsTheFocusAreaLiveAndStaysWhenTheFingerLifts() throws Exception {
        openEdit();
        openTool(R.id.editor_btn_blur);
        click(R.id.blur_circle);
        waitForEdits(1);
        assertEquals("in focus", Color.RED, image().getPixel(59, 40));
        assertTrue("blurred", blurredBlue() > 0);
        TiltTouchView view = editor.getTiltView();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // 30 photo pixels in view pixels, a quarter of the 120 width; moving the centre left by
        // this puts the focus near x 30.
        float quarter = Math.min(view.getWidth() / 120f, view.getHeight() / 80f) * 30;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x - quarter, y, 0));
        // Before the finger lifts, the preview already shows the blur moved: column 59 is out of
        // focus and column 30 in focus.
        waitFor("the live blur moved", () -> image().getPixel(59, 40) != Color.RED);
        assertEquals(Color.RED, image().getPixel(30, 40));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, x - quarter, y, 0));
        // Lifting the finger commits the moved area without adding a second edit.
        waitForEdits(1);
        assertEquals(Color.RED, image().getPixel(30, 40));
        assertTrue(image().getPixel(59, 40) != Color.RED);
    }

    @Test
    public void aHigherIntensityBlursMoreAndADoubleTapResetsTheFocusArea() throws Exception {
        openEdit();
        openTool(R.id.editor_btn_blur);
        click(R.id.blur_circle);
        slide(R.id.blur_intensity, 0.1f);
        // A tap at 10% of the track leaves the progress at 15 or below, and the blue blurred into
        // column 59 is kept as the light level.
        waitFor("a light blur", () -> editor.history.popped && ((android.widget.SeekBar) editor.findViewById(R.id.blur_intensity)).getProgress() <= 15);
        waitForEdits(1);
        int light = blurredBlue();
        slide(R.id.blur_intensity, 1);
        waitFor("a strong blur", () -> blurredBlue() > light);

        TiltTouchView view = editor.getTiltView();
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth() / 2f + 30, view.getHeight() / 2f);
        // Two down-up pairs 100 ms apart at the same point make a double tap. The test expects it
        // to put the centre back at 0.5 and the state at 0.
        for (long t : new long[] {100, 200}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        ShadowLooper.idleMainLooper();
        assertEquals(0.5f, view.getCurrentTag().centerX, 0.001f);
        assertEquals(0, view.getCurrentTag().state);
    }

    @Test
    public void theBlurIsUndoneAndSaved() throws Exception {
        openEdit();
        openTool(R.id.editor_btn_blur);
        click(R.id.blur_circle);
        waitForEdits(1);
        click(R.id.blur_apply);
        // After apply, the screen at photo (58.5, 5), located through shownAt, shows the blur;
        // undo brings plain red back there.
        assertTrue(shownAt(screen(), 120, 80, 58.5f, 5) != Color.RED);
        click(R.id.editor_undo);
        waitFor("undone", () -> editor.history.undoStack.isEmpty() && editor.history.popped);
        assertEquals(Color.RED, shownAt(screen(), 120, 80, 58.5f, 5));
        click(R.id.editor_redo);
        waitForEdits(1);
        click(R.id.editor_save);
        waitFor("saved", () -> editor.isFinishing());
        Bitmap jpeg = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getData().getPath());
        // The saved file keeps blue above 40 at (59, 5) and full red, within 20, at (50, 40),
        // which lies in focus.
        assertTrue(Color.blue(jpeg.getPixel(59, 5)) > 40);
        assertEquals(255, Color.red(jpeg.getPixel(50, 40)), 20);
    }
}
