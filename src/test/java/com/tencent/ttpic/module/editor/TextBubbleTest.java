/*
 * Checks the text tool's bubbles: adding one, typing into it, dragging, turning, pinching,
 * flipping and deleting it, and finally how apply, undo and save draw it on the photo. addBubble
 * opens the tool and sets the shared view field, so it must run before on() and tap(). Gestures go
 * straight to the bubble view, and the test reads the bubble's state from its public fields.
 * picVex holds the view positions of the bubble's corner handles as x,y pairs. onView and
 * getPhotoScale take a point of the bubble's picture to the matching pixel of the photo.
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

import com.tencent.ttpic.R;
import com.tencent.ttpic.common.InputDialog;
import com.tencent.ttpic.module.editor.actions.BubbleItem;
import com.tencent.ttpic.module.editor.actions.TextBubbleView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TextBubbleTest extends EditorTestBase {

    private TextBubbleView view;

    private BubbleItem addBubble() throws Exception {
        openEdit();
        openTool(R.id.editor_btn_text);
        click(R.id.text_add);
        view = editor.getTextBubbleView();
        // Returns the first bubble in the view's save list; the tool has just added it.
        return view.getPhotoDlgs4Save().get(0);
    }

    private void on(int action, float... xy) {
        view.dispatchTouchEvent(touch(action, xy));
    }

    private void tap(float x, float y) {
        on(MotionEvent.ACTION_DOWN, x, y);
        on(MotionEvent.ACTION_UP, x, y);
    }

    /** A point of the bubble's picture, where the bubble view shows it. */
    private static float[] onView(BubbleItem bubble, float x, float y) {
        float[] point = {x, y};
        // picMatrix maps picture coordinates into the bubble view; the mapping is done in place on
        // a fresh two-element array.
        bubble.picMatrix.mapPoints(point);
        return point;
    }

    @Test
    public void aNewBubbleShowsTheHintAndTakesTheTypedTextOrNone() throws Exception {
        BubbleItem bubble = addBubble();
        // A new bubble holds the hint string as its text until something is typed.
        assertEquals(editor.getString(R.string.text_hint), bubble.text);
        tap(bubble.picCenter.x, bubble.picCenter.y);
        // Tapping inside the bubble opens an InputDialog, which is fetched as the latest shown
        // dialog.
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText("Hello");
        dialog.findViewById(R.id.input_ok).performClick();
        assertEquals("Hello", bubble.text);
        // OK both stores the typed text and closes the dialog.
        assertFalse(dialog.isShowing());
        tap(bubble.picCenter.x, bubble.picCenter.y);
        ShadowDialog.getLatestDialog().findViewById(R.id.input_clear).performClick();
        // Clear sets the bubble's text to the empty string, not back to the hint.
        assertEquals("", bubble.text);
    }

    @Test
    public void theBubbleIsDraggedTurnedPinchedFlippedAndDeleted() throws Exception {
        BubbleItem bubble = addBubble();
        float cx = bubble.picCenter.x;
        float cy = bubble.picCenter.y;
        on(MotionEvent.ACTION_DOWN, cx, cy);
        on(MotionEvent.ACTION_MOVE, cx + 20, cy + 10);
        on(MotionEvent.ACTION_UP, cx + 20, cy + 10);
        // Dragging from the centre moves picCenter by the same offset, within one pixel.
        assertEquals(cx + 20, bubble.picCenter.x, 1);
        assertEquals(cy + 10, bubble.picCenter.y, 1);

        cx = bubble.picCenter.x;
        cy = bubble.picCenter.y;
        // The turn handle sits at picVex[4..5]; its offset from the centre is rotated step by
        // step.
        float dx = bubble.picVex[4] - cx;
        float dy = bubble.picVex[5] - cy;
        on(MotionEvent.ACTION_DOWN, bubble.picVex[4], bubble.picVex[5]);
        // Seven moves at 15 degrees apart take the handle from 0 to 90 degrees around the centre.
        for (int degrees = 0; degrees <= 90; degrees += 15) {
            double a = Math.toRadians(degrees);
            on(MotionEvent.ACTION_MOVE, cx + (float) (dx * Math.cos(a) - dy * Math.sin(a)),
                    cy + (float) (dx * Math.sin(a) + dy * Math.cos(a)));
        }
        // (cx - dy, cy + dx) is the 90 degree turn of the offset: cos 90 = 0 and sin 90 = 1 give
        // (-dy, dx).
        on(MotionEvent.ACTION_UP, cx - dy, cy + dx);
        assertEquals("the handle turned it a quarter", 90, bubble.angle, 1);

        float before = bubble.picScale;
        on(MotionEvent.ACTION_DOWN, cx, cy);
        on(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 10, cy, cx + 10, cy);
        // The first move repeats the starting spread of 20, so only the second move, to a spread
        // of 40, changes the scale: a ratio of 2.
        on(MotionEvent.ACTION_MOVE, cx - 10, cy, cx + 10, cy);
        on(MotionEvent.ACTION_MOVE, cx - 20, cy, cx + 20, cy);
        assertEquals("pinched twice as large", 2, bubble.picScale / before, 0.01);
        on(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 20, cy, cx + 20, cy);
        on(MotionEvent.ACTION_UP, cx - 20, cy);

        // The handle at picVex[2..3] flips the bubble and the one at picVex[0..1] deletes it, and
        // both act on a tap.
        tap(bubble.picVex[2], bubble.picVex[3]);
        assertEquals("flipped", 1, bubble.flipMode);
        tap(bubble.picVex[0], bubble.picVex[1]);
        assertTrue("deleted", view.getPhotoDlgs4Save().isEmpty());
    }

    @Test
    public void aSecondFingerDuringAHandleDragLeavesTheBubbleWhole() throws Exception {
        BubbleItem bubble = addBubble();
        float hx = bubble.picVex[4];
        float hy = bubble.picVex[5];
        on(MotionEvent.ACTION_DOWN, hx, hy);
        on(MotionEvent.ACTION_MOVE, hx + 5, hy);
        on(MotionEvent.ACTION_MOVE, hx + 10, hy);
        // A second finger goes down in the middle of a turn drag, far from the handle.
        on(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), hx + 10, hy, hx - 50, hy - 40);
        on(MotionEvent.ACTION_MOVE, hx + 10, hy, hx - 50, hy - 40);
        on(MotionEvent.ACTION_MOVE, hx + 15, hy, hx - 55, hy - 45);
        // Moves with two fingers during a handle drag must leave the angle and every corner a real
        // number.
        assertFalse(Float.isNaN(bubble.angle));
        for (float v : bubble.picVex) {
            assertFalse(Float.isNaN(v));
        }
    }

    @Test
    public void applyLaysTheBubbleOnThePhotoUndoTakesItOffSaveWritesIt() throws Exception {
        BubbleItem bubble = addBubble();
        float[] corner = onView(bubble, 30, 20);
        float scale = view.getPhotoScale();
        // A picture corner is taken to view coordinates and then to photo pixels through the
        // view's photo scale.
        int x = Math.round(corner[0] * scale);
        int y = Math.round(corner[1] * scale);
        click(R.id.text_apply);
        waitForEdits(1);
        // The bubble's background is white where the picture corner lands on the applied photo.
        assertEquals("the bubble's ground", Color.WHITE, image().getPixel(x, y));
        int text = 0;
        // Every second point of the picture's inner area is sampled, and a red value below 128
        // counts as a dark text pixel on the white ground.
        for (int px = 30; px < 210; px += 2) {
            for (int py = 30; py < 130; py += 2) {
                float[] point = onView(bubble, px, py);
                text += Color.red(image().getPixel(Math.round(point[0] * scale), Math.round(point[1] * scale))) < 128 ? 1 : 0;
            }
        }
        assertTrue("its text", text > 0);
        click(R.id.editor_undo);
        waitFor("undone", () -> editor.history.undoStack.isEmpty() && editor.history.popped);
        // Once undone, the same photo point shows the photo's red again on screen.
        assertEquals(Color.RED, shownAt(screen(), 120, 80, x, y));
        click(R.id.editor_redo);
        waitForEdits(1);
        click(R.id.editor_save);
        waitFor("saved", () -> editor.isFinishing());
        Bitmap jpeg = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getData().getPath());
        // The saved JPEG keeps the white ground, with blue at 255 within 30 after compression.
        assertEquals(255, Color.blue(jpeg.getPixel(x, y)), 30);
    }
}
