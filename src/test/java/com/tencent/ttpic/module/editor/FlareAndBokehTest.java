/*
 * Drives the editor's cross-flare and bokeh tools through their buttons, sliders and raw touch
 * events, and checks the recorded flare-handle calls and the pixels they leave. openBokeh must run
 * before on() or shows(), because it fills the shared select field that both of them use. It also
 * reports a GLES 3 device before opening the editor, so the bokeh button is offered. The bokeh
 * tests read masks from the panel's preview bitmap, read the view's look by drawing it into a
 * bitmap, and read the applied result from image().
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.ttpic.R;
import com.tencent.ttpic.module.editor.panel.BokehPanel;
import com.tencent.ttpic.util.AppContext;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.ttpic.ShadowLensFlareHandle;

public class FlareAndBokehTest extends EditorTestBase {

    private View select;

    private BokehPanel openBokeh() throws Exception {
        return openBokeh(false);
    }

    private BokehPanel openBokeh(boolean jpeg) throws Exception {
        ConfigurationInfo gles3 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
        // so 0x30000 reads as GLES 3.0; it has to be set before open() so the editor sees it when
        // it builds its tool bar.
        gles3.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles3);
        // The jpeg flag picks both the encoding passed to photo() and the MIME type of the intent,
        // so the two always agree.
        open(new Intent(Intent.ACTION_EDIT).setDataAndType(photo(picture(false), jpeg), jpeg ? "image/jpeg" : "image/png"));
        openTool(R.id.editor_btn_bokeh);
        // Lets the panel's delayed main-thread work run for 300 ms, so the select view is laid out
        // before its width and height are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        select = editor.getSelectFieldView();
        return (BokehPanel) editor.editPanel.getPanel(R.id.editor_btn_bokeh);
    }

    private void on(int action, float... xy) {
        // Events go straight to the select view, so every coordinate is in that view's own pixels,
        // not the photo's.
        select.dispatchTouchEvent(touch(action, xy));
    }

    /** What the select view shows at a point of it. */
    private int shows(float x, float y) {
        // Drains pending frames first, so a gesture just sent is drawn before the snapshot is
        // taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Bitmap shot = Bitmap.createBitmap(select.getWidth(), select.getHeight(), Bitmap.Config.ARGB_8888);
        select.draw(new Canvas(shot));
        // Coordinates are rounded to the nearest pixel; a point outside the view makes getPixel
        // throw instead of returning a colour.
        return shot.getPixel(Math.round(x), Math.round(y));
    }

    @Test
    public void lensFlareAndLightCrossRunOnThePhotoAndTheHandleGoesWithThePanel() throws Exception {
        openEdit();
        openTool(R.id.editor_btn_crossflare);
        // Takes the call log of the last flare handle before any click; the later asserts read
        // calls appended to this same list.
        List<String> calls = ShadowLensFlareHandle.last.calls;
        click(R.id.flare_lens);
        click(R.id.flare_apply);
        waitForEdits(1);
        assertTrue(calls.toString(), calls.contains("lensNoLight"));
        click(R.id.flare_cross);
        click(R.id.flare_apply);
        waitForEdits(2);
        assertTrue(calls.toString(), calls.contains("crossCpu"));
        slide(R.id.flare_number, 0.5f);
        // The slider's value shows up in the newest recorded call, so it must arrive after the
        // earlier cross apply.
        assertTrue(calls.toString(), calls.get(calls.size() - 1).startsWith("crossNum 0.5"));
        openTool(R.id.editor_btn_rotate);
        // Switching to another tool must dispose the handle as its very last call.
        assertEquals("dispose", calls.get(calls.size() - 1));
    }

    @Test
    public void selectAndEraseStrokesMarkThePhotoAndStepBackAndForth() throws Exception {
        BokehPanel panel = openBokeh();
        stroke(select, 10, 40, 50, 40);
        // Selecting clears the red mask where the stroke passes: x 10 to 50 at y 40 covers x 30.
        assertNotEquals("selected", Color.RED, panel.getPreviewBitmap().getPixel(30, 40));
        click(R.id.bokeh_erase);
        stroke(select, 20, 40, 40, 40);
        // Erasing x 20 to 40 brings the red back at x 30, while x 47 lies past the erased span and
        // stays selected; y 10 was never touched.
        assertEquals("erased", Color.RED, panel.getPreviewBitmap().getPixel(30, 40));
        assertNotEquals(Color.RED, panel.getPreviewBitmap().getPixel(47, 40));
        assertEquals(Color.RED, panel.getPreviewBitmap().getPixel(30, 10));
        // Each undo takes back one stroke, newest first: first the erase, then the select, which
        // leaves nothing to undo.
        click(R.id.paint_undo);
        assertNotEquals("the erase undone", Color.RED, panel.getPreviewBitmap().getPixel(30, 40));
        assertTrue(editor.findViewById(R.id.paint_redo).isEnabled());
        click(R.id.paint_undo);
        assertEquals(Color.RED, panel.getPreviewBitmap().getPixel(47, 40));
        assertFalse(editor.findViewById(R.id.paint_undo).isEnabled());
        // Two redos replay the select and then the erase, which returns the mask to its state
        // before the undos.
        click(R.id.paint_redo);
        click(R.id.paint_redo);
        assertEquals("both redone", Color.RED, panel.getPreviewBitmap().getPixel(30, 40));
        assertNotEquals(Color.RED, panel.getPreviewBitmap().getPixel(47, 40));
        assertFalse(editor.findViewById(R.id.paint_redo).isEnabled());
    }

    @Test
    public void aPinchZoomsTheSelectViewAndPanMovesItUpToTheImageEdge() throws Exception {
        openBokeh();
        float w = select.getWidth();
        float h = select.getHeight();
        // The 120 by 80 photo is fitted into the view. For example a 480 by 800 view gives a scale
        // of min(4, 10) = 4, so the photo is 320 high and its top sits at 400 - 160 = 240.
        float scale = Math.min(w / 120, h / 80);
        // Halfway between the view's top and the fitted photo's top; with the numbers above, y =
        // 120, which is black before zooming.
        float above = (h / 2 - 40 * scale) / 2;
        assertEquals("above the fitted photo", Color.BLACK, shows(w / 4, above));
        on(MotionEvent.ACTION_DOWN, w / 2 - 70, h / 2 - 70);
        on(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                w / 2 - 70, h / 2 - 70, w / 2 + 70, h / 2 + 70);
        // t steps exactly through 0, 0.25, 0.5, 0.75 and 1, so the last move ends where the
        // pointer lifts: the spread grows from 140 by 140 to 280 by 200.
        for (float t = 0; t <= 1; t += 0.25f) {
            float dx = 70 + 70 * t;
            float dy = 70 + 30 * t;
            on(MotionEvent.ACTION_MOVE, w / 2 - dx, h / 2 - dy, w / 2 + dx, h / 2 + dy);
        }
        on(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                w / 2 - 140, h / 2 - 100, w / 2 + 140, h / 2 + 100);
        on(MotionEvent.ACTION_UP, w / 2 - 140, h / 2 - 100);
        assertEquals("zoomed in", Color.RED, shows(w / 4, above));
        // After the zoom, the point right of the centre shows no red at all.
        assertEquals(0, Color.red(shows(w * 0.6f, h / 2)));

        click(R.id.bokeh_pan);
        on(MotionEvent.ACTION_DOWN, w / 2, h / 2);
        // A drag of a whole view width to the right has to be clamped, or the photo would leave
        // the view.
        on(MotionEvent.ACTION_MOVE, w / 2 + w, h / 2);
        on(MotionEvent.ACTION_UP, w / 2 + w, h / 2);
        assertEquals("moved right", Color.RED, shows(w * 0.6f, h / 2));
        // x 6 still shows the photo, so the pan stopped with the image's left edge at the view's
        // edge rather than past it.
        assertEquals("kept to the image's left edge, to its pixel", Color.RED, shows(6, h / 2));
    }

    @Test
    public void applyOnAJpegBlursAllButTheSelectionAndUndoTakesItBack() throws Exception {
        openBokeh(true);
        // Source pixels to compare against: the JPEG file the editor was opened on, from the cache
        // directory.
        Bitmap jpeg = BitmapFactory.decodeFile(new File(AppContext.getContext().getCacheDir(), "photo.jpg").getPath());
        stroke(select, 40, 40, 80, 40);
        click(R.id.paint_apply);
        waitForEdits(1);
        // The stroke selects x 40 to 80 at y 40, and both 59 and 60 keep their source colours
        // exactly.
        assertEquals("the subject stays sharp", jpeg.getPixel(59, 40), image().getPixel(59, 40));
        assertEquals(jpeg.getPixel(60, 40), image().getPixel(60, 40));
        int rest = image().getPixel(59, 5);
        assertEquals("the rest is opaque", 255, Color.alpha(rest));
        // Blurring mixes the colours around column 59, so a pixel near the top has both red and
        // blue above 64.
        assertTrue("the rest is blurred", Color.blue(rest) > 64 && Color.red(rest) > 64);
        click(R.id.editor_undo);
        // Undo finishes only once the history has popped its edit and its stack is empty.
        waitFor("undone", () -> editor.history.undoStack.isEmpty() && editor.history.popped);
    }
}
