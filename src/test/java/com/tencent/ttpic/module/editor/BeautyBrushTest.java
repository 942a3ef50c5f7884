/*
 * Exercises the brush tools of the editor's special mode on the base class's 120x80 red and blue
 * photo. Each test opens the mode, turns on a brush and waits for its paint or spring view. It
 * then draws on that view in photo coordinates mapped by at(). Once waitForEdits sees the history
 * settle, the test checks the top preview bitmap against the plain red or blue it started as,
 * either exactly or by summed brightness.
 */
package com.tencent.ttpic.module.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.ttpic.R;
import com.tencent.ttpic.util.AnimationUtil;

import java.time.Duration;

import org.junit.Test;

public class BeautyBrushTest extends EditorTestBase {

    private void openSpecial(Bitmap picture) throws Exception {
        open(new Intent(Intent.ACTION_EDIT).setDataAndType(photo(picture), "image/png")
                .putExtra(PhotoEditor.EXTRA_SPECIAL_MODE, true));
        // Advances the main looper's clock by one animation length so animations started on
        // opening have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AnimationUtil.DURATION));
    }

    private void brush(int id) throws Exception {
        click(id);
        // The tests use the paint view for most brushes and the spring view for the spring, so
        // either one showing counts.
        waitFor("the brush is on the photo", () -> editor.getPaintView().getVisibility() == View.VISIBLE
                || editor.getSpringView().getVisibility() == View.VISIBLE);
    }

    private static boolean lighter(int pixel, int color) {
        // Counts as lighter when the RGB sum beats the reference's by more than 30. Pure red and
        // pure blue both sum to 255, so a pixel needs a sum above 285.
        return Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)
                > Color.red(color) + Color.green(color) + Color.blue(color) + 30;
    }

    @Test
    public void eyeBagsAndBrightEyesLightenTheStrokeOnly() throws Exception {
        openSpecial(picture(false));
        brush(R.id.beauty_whiten);
        // Strokes along row 40 across the red half; row 10, 30 rows away from the stroke, must
        // stay pure red.
        stroke(editor.getPaintView(), 10, 40, 50, 40);
        waitForEdits(1);
        assertTrue(lighter(image().getPixel(30, 40), Color.RED));
        assertEquals(Color.RED, image().getPixel(30, 10));
        brush(R.id.beauty_light_eye);
        stroke(editor.getPaintView(), 70, 40, 110, 40);
        waitForEdits(2);
        assertTrue(lighter(image().getPixel(90, 40), Color.BLUE));
        assertEquals(Color.BLUE, image().getPixel(90, 10));
        assertTrue("the eye bags stay", lighter(image().getPixel(30, 40), Color.RED));
    }

    @Test
    public void aTapOnASpotFillsItWithTheColourAround() throws Exception {
        Bitmap spotted = picture(false);
        Paint black = new Paint();
        new Canvas(spotted).drawCircle(30, 40, 3, black);
        openSpecial(spotted);
        brush(R.id.beauty_repair);
        // The black dot of radius 3 sits wholly inside the red half, so filling it from its
        // surroundings must give exact red.
        float[] spot = at(30, 40);
        editor.getPaintView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, spot[0], spot[1], 0));
        editor.getPaintView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, spot[0], spot[1], 0));
        waitForEdits(1);
        assertEquals(Color.RED, image().getPixel(30, 40));
        assertEquals(Color.BLUE, image().getPixel(90, 40));
    }

    @Test
    public void aReshapeDragMovesThePixelsAlongItWithTheArrowWhileMoving() throws Exception {
        openSpecial(picture(false));
        brush(R.id.beauty_reshape);
        View canvas = editor.getPaintView();
        float[] from = at(50, 40);
        float[] to = at(70, 40);
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        // Takes the last child of the paint view's parent as the overlay shown while dragging.
        // Only that view is drawn, onto a transparent bitmap, so any strong red comes from what
        // the overlay itself paints.
        View magnifier = ((android.view.ViewGroup) canvas.getParent()).getChildAt(((android.view.ViewGroup) canvas.getParent()).getChildCount() - 1);
        Bitmap shot = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        magnifier.draw(new Canvas(shot));
        int ahead = 0;
        int behind = 0;
        // Scans view pixels 30 to 89 right of the finger (ahead) and left of it (behind) along its
        // row. The arrow must reach ahead and leave nothing behind.
        for (int d = 30; d < 90; d++) {
            ahead += Color.blue(shot.getPixel(Math.round(to[0]) + d, Math.round(to[1]))) < 100
                    && Color.red(shot.getPixel(Math.round(to[0]) + d, Math.round(to[1]))) > 200 ? 1 : 0;
            behind += Color.red(shot.getPixel(Math.round(to[0]) - d, Math.round(to[1]))) > 200 ? 1 : 0;
        }
        assertTrue("the arrow points along the drag", ahead > 10 && behind == 0);
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to[0], to[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitForEdits(1);
        // The red/blue boundary was at x 60. After the 20-pixel drag from x 50, x 66 has turned
        // red, while the far corner (115, 5) stays blue.
        assertEquals("the red moved right", Color.RED, image().getPixel(66, 40));
        assertEquals(Color.BLUE, image().getPixel(115, 5));
    }

    @Test
    public void theSpringStretchesTheRowsBetweenItsLines() throws Exception {
        openSpecial(picture(false));
        brush(R.id.beauty_spring);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View lines = editor.getSpringView();
        // 80 / 3 is integer division, giving row 26. The test moves that line up to row 10 and
        // expects the other line at row 53.
        float[] top = at(60, 80 / 3);
        float[] moved = at(60, 10);
        lines.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, top[0], top[1], 0));
        lines.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, moved[0], moved[1], 0));
        lines.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, moved[0], moved[1], 0));
        slide(R.id.beauty_stretch, 1);
        waitForEdits(1);
        assertEquals("rows 10 to 53 half as tall again", 80 + Math.round(43 * 1.5f) - 43, image().getHeight(), 1);
    }

    @Test
    public void aBrushStepIsUndoneAndRedoneAndApplyKeepsItForTheSave() throws Exception {
        openSpecial(picture(false));
        brush(R.id.beauty_whiten);
        View undo = editor.findViewById(R.id.paint_undo);
        View redo = editor.findViewById(R.id.paint_redo);
        assertFalse(undo.isEnabled());
        stroke(editor.getPaintView(), 10, 40, 50, 40);
        waitForEdits(1);
        waitFor("undo follows", undo::isEnabled);
        click(R.id.paint_undo);
        waitFor("undone", () -> image().getPixel(30, 40) == Color.RED);
        assertTrue(redo.isEnabled());
        assertFalse(undo.isEnabled());
        click(R.id.paint_redo);
        waitFor("redone", () -> lighter(image().getPixel(30, 40), Color.RED));
        assertFalse(redo.isEnabled());
        click(R.id.paint_apply);
        // After the brush's own undo and redo, apply leaves exactly one entry in the editor's
        // history.
        assertEquals(1, editor.history.undoStack.size());
        click(R.id.editor_save);
        waitFor("saved", () -> editor.isFinishing());
        Bitmap jpeg = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getData().getPath());
        assertTrue(lighter(jpeg.getPixel(30, 40), Color.RED));
    }
}
