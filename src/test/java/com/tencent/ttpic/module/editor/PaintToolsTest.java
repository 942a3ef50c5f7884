/*
 * Checks the doodle and mosaic tools end to end, from strokes on the paint views to the photo the
 * editor applies, undoes and saves. Strokes are drawn on the tool's StrokeView, and the tool's own
 * undo, redo and clear change only its path list. The editor history gains an edit only when apply
 * runs with at least one stroke. The doodle checks turn the brush width into photo pixels through
 * photoPerView(). The mosaic checks open a striped photo and compare pixels along the stroke with
 * pixels outside it.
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
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.ttpic.R;
import com.tencent.ttpic.module.editor.actions.StrokeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class PaintToolsTest extends EditorTestBase {

    private void openStriped() throws Exception {
        open(new Intent(Intent.ACTION_EDIT).setDataAndType(photo(true), "image/png"));
        openTool(R.id.editor_btn_mosaic);
        // Waits for the history to report popped before any stroke is drawn, since the mosaic
        // brush takes its colours from the photo.
        waitFor("the brush is the photo", () -> editor.history.popped);
    }

    /** The middle of the photo is painted across, and the band between x 20 and 40 is one block. */
    private static boolean mosaic(Bitmap image) {
        // Columns 21, 25 and 37 fall on different stripes in an unpainted row, so they can only
        // all be equal when one mosaic block covers them.
        return image.getPixel(21, 40) == image.getPixel(25, 40) && image.getPixel(21, 40) == image.getPixel(37, 40);
    }

    @Test
    public void doodleStrokesKeepTheirColoursAndWidths() throws Exception {
        openEdit();
        openTool(R.id.editor_btn_doodle);
        View canvas = editor.getPaintScaleTouchView();
        // The first stroke uses the default colour and width; at x 90, where it crosses the blue
        // half, it shows up red.
        stroke(canvas, 70, 20, 110, 20);
        ((ViewGroup) editor.findViewById(R.id.doodle_colors)).getChildAt(1).performClick();
        slide(R.id.paint_width, 0.8f);
        // The seek bar's progress is used as the second stroke's width in view pixels.
        float wide = ((android.widget.SeekBar) editor.findViewById(R.id.paint_width)).getProgress();
        stroke(canvas, 10, 60, 50, 60);
        click(R.id.paint_apply);
        waitForEdits(1);
        assertEquals(Color.RED, image().getPixel(90, 20));
        assertEquals(Color.BLUE, image().getPixel(30, 60));
        // The top edge is the centre line minus half the width in photo pixels. For example, with
        // a default width of 10 and photoPerView() = 0.5, the edge is at 20 - 2.5 = 17.5, so y 18
        // is red and y 16 blue.
        assertEdge(20 - 10 * photoPerView() / 2, 90, Color.RED, Color.BLUE);
        assertEdge(60 - wide * photoPerView() / 2, 30, Color.BLUE, Color.RED);
    }

    /** The stroke's top edge is at y: the pixel below it has the stroke's colour, the one above the photo's. */
    private void assertEdge(float y, int x, int stroke, int photo) {
        // floor(y) itself is skipped because the edge may pass through that pixel and blend it;
        // only the pixels one above and one below are certain.
        assertEquals(stroke, image().getPixel(x, (int) Math.floor(y) + 1));
        assertEquals(photo, image().getPixel(x, (int) Math.floor(y) - 1));
    }

    @Test
    public void doodleUndoAndRedoTakeTheStrokeAndApplyWithoutOneAddsNoEdit() throws Exception {
        openEdit();
        openTool(R.id.editor_btn_doodle);
        StrokeView canvas = editor.getPaintScaleTouchView();
        stroke(canvas, 70, 20, 110, 20);
        click(R.id.paint_undo);
        // Undo inside the tool empties the stroke list but keeps the stroke for redo.
        assertTrue(canvas.getCurrentPath().isEmpty());
        assertTrue(editor.findViewById(R.id.paint_redo).isEnabled());
        click(R.id.paint_apply);
        // Apply with no stroke is given a pass of the main looper to post anything, and the
        // history must still be empty afterwards.
        ShadowLooper.idleMainLooper();
        assertTrue(editor.history.undoStack.isEmpty());
        click(R.id.paint_redo);
        assertEquals(1, canvas.getCurrentPath().size());
        click(R.id.paint_apply);
        waitForEdits(1);
        assertEquals(Color.RED, image().getPixel(90, 20));
    }

    @Test
    public void aMosaicStrokePaintsBlocksOfThePhotoAndLeavesTheRest() throws Exception {
        openStriped();
        stroke(editor.getPaintTouchView(), 10, 40, 110, 40);
        click(R.id.paint_apply);
        waitForEdits(1);
        assertTrue(mosaic(image()));
        int block = image().getPixel(21, 40);
        // A block takes one of the photo's own colours, not a mix of them.
        assertTrue(block == Color.RED || block == Color.BLUE);
        // Row y 5 is above the painted band, so its stripes still differ between x 21 and x 25.
        assertNotEquals("the stripes stay above the band", image().getPixel(21, 5), image().getPixel(25, 5));
    }

    @Test
    public void mosaicUndoRedoAndClearInTheToolThenTheEditorUndoesAndSavesIt() throws Exception {
        openStriped();
        StrokeView canvas = editor.getPaintTouchView();
        stroke(canvas, 10, 40, 110, 40);
        stroke(canvas, 10, 70, 110, 70);
        click(R.id.paint_undo);
        assertEquals(1, canvas.getCurrentPath().size());
        click(R.id.paint_redo);
        // Two strokes go in, so undo leaves 1 and redo brings back 2.
        assertEquals(2, canvas.getCurrentPath().size());
        click(R.id.paint_clear);
        assertTrue(canvas.getCurrentPath().isEmpty());
        // Clear drops every stroke and the redo history too.
        assertFalse(editor.findViewById(R.id.paint_redo).isEnabled());
        stroke(canvas, 10, 40, 110, 40);
        click(R.id.paint_apply);
        waitForEdits(1);
        assertTrue(mosaic(image()));
        // Row y 70 was only painted by the stroke removed by clear, so its stripes survive.
        assertNotEquals("the cleared stroke is not there", image().getPixel(21, 70), image().getPixel(25, 70));

        click(R.id.editor_undo);
        waitFor("undone", () -> editor.history.undoStack.isEmpty() && editor.history.popped);
        click(R.id.editor_redo);
        waitForEdits(1);
        click(R.id.editor_save);
        waitFor("saved", () -> editor.isFinishing());
        Bitmap jpeg = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getData().getPath());
        // A JPEG round trip shifts colours, so the block check allows a red difference of up to
        // 40.
        assertEquals(Color.red(jpeg.getPixel(22, 40)), Color.red(jpeg.getPixel(34, 40)), 40);
        // The stripes above the band must still differ by more than 100 in red after compression.
        assertTrue(Math.abs(Color.red(jpeg.getPixel(21, 5)) - Color.red(jpeg.getPixel(25, 5))) > 100);
    }
}
