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
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.ttpic.R;
import com.tencent.ttpic.util.AnimationUtil;
import com.tencent.ttpic.util.AppContext;
import com.tencent.view.Photo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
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
public class PhotoEditorTest {

    private static final int[] TOOLS = {R.id.editor_btn_crop, R.id.editor_btn_rotate, R.id.editor_btn_filter,
        R.id.editor_btn_frame, R.id.editor_btn_adjust, R.id.editor_btn_blur, R.id.editor_btn_doodle,
        R.id.editor_btn_mosaic, R.id.editor_btn_bokeh, R.id.editor_btn_text, R.id.editor_btn_crossflare};

    private PhotoEditor editor;

    /** A 120x80 photo, red on the left half and blue on the right. */
    private static Uri photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 80; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = new File(AppContext.getContext().getCacheDir(), "photo.png");
        Files.write(file.toPath(), png.toByteArray());
        return Uri.fromFile(file);
    }

    private static void waitFor(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private PhotoEditor open(Intent intent) throws Exception {
        editor = Robolectric.buildActivity(PhotoEditor.class, intent).setup().visible().get();
        waitFor("the photo is shown", () -> editor.photoView.renderer.currentPhoto != null);
        return editor;
    }

    private PhotoEditor openEdit() throws Exception {
        return open(new Intent(Intent.ACTION_EDIT).setDataAndType(photo(), "image/png"));
    }

    private Photo shown() {
        return editor.photoView.renderer.currentPhoto;
    }

    /** The photo view as the window draws it. */
    private Bitmap screen() {
        ShadowLooper.idleMainLooper();
        Bitmap shot = Bitmap.createBitmap(editor.photoView.getWidth(), editor.photoView.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        int[] at = new int[2];
        editor.photoView.getLocationInWindow(at);
        canvas.translate(-at[0], -at[1]);
        editor.getWindow().getDecorView().draw(canvas);
        return shot;
    }

    /** The colour the screen shows at (x, y) of a w x h photo fitted to the view. */
    private static int shownAt(Bitmap screen, float w, float h, float x, float y) {
        float scale = Math.min(screen.getWidth() / w, screen.getHeight() / h);
        return screen.getPixel(Math.round(screen.getWidth() / 2f + (x - w / 2) * scale),
                Math.round(screen.getHeight() / 2f + (y - h / 2) * scale));
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void openTool(int id) {
        click(id);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(AnimationUtil.DURATION));
    }

    private void rotateLeft() throws Exception {
        int edits = editor.history.undoStack.size();
        click(R.id.rotate_left);
        waitFor("the turn is in the history", () -> editor.history.undoStack.size() == edits + 1 && shown().getWidth() == 80);
    }

    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void thePhotoOpensIntoTheHistory() throws Exception {
        open(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, photo()));
        assertEquals(120, editor.history.currentPreview.getBitmap().getWidth());
        assertEquals(80, shown().getHeight());
        assertFalse(editor.findViewById(R.id.editor_undo).isEnabled());

        open(new Intent(Intent.ACTION_EDIT).setDataAndType(photo(), "image/png")
                .putExtra(PhotoEditor.EXTRA_SPECIAL_MODE, true));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(AnimationUtil.DURATION));
        assertTrue("special mode opens its one panel", editor.editPanel.isInSpecialMode());
        assertEquals(null, editor.editPanel.getPanel(R.id.editor_btn_crop));
    }

    @Test
    public void eachToolButtonShowsItsPanelAndHidesTheOneBefore() throws Exception {
        openEdit();
        assertEquals("no GLES 3, no bokeh", View.GONE, editor.findViewById(R.id.editor_btn_bokeh).getVisibility());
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
        assertFalse(editor.getActionBar().isShowing());

        ConfigurationInfo gles3 = new ConfigurationInfo();
        gles3.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles3);
        openEdit();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editor_btn_bokeh).getVisibility());
    }

    @Test
    public void rotateTurnsTheImage() throws Exception {
        openEdit();
        openTool(R.id.editor_btn_rotate);
        rotateLeft();
        Bitmap turned = editor.history.previewCache[0].getBitmap();
        assertEquals(Color.RED, turned.getPixel(40, 110));
        assertEquals(Color.BLUE, turned.getPixel(40, 10));
        click(R.id.rotate_right);
        waitFor("turned back", () -> editor.history.undoStack.size() == 2 && shown().getWidth() == 120);
        assertEquals(Color.RED, editor.history.previewCache[1].getBitmap().getPixel(10, 40));

        click(R.id.rotate_free);
        waitFor("free rotate shows the photo", () -> editor.findViewById(R.id.image_fg) != null
                && ((android.widget.ImageView) editor.findViewById(R.id.image_fg)).getDrawable() != null);
        View handle = editor.findViewById(R.id.image_fg);
        handle.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        handle.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 90, 10));
        handle.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 90, 10));
        click(R.id.rotate_apply);
        waitFor("the free turn is in the history", () -> editor.history.undoStack.size() == 3);
        Bitmap free = editor.history.previewCache[0].getBitmap();
        assertEquals(120, free.getWidth());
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
        waitFor("undone", () -> shown().getWidth() == 120 && redo.isEnabled());
        assertFalse(undo.isEnabled());
        click(R.id.editor_redo);
        waitFor("redone", () -> shown().getWidth() == 80 && undo.isEnabled());
        assertFalse(redo.isEnabled());
    }

    @Test
    public void theStartShowsThePhotoInItsColoursAndAspect() throws Exception {
        openEdit();
        Bitmap screen = screen();
        assertEquals(Color.RED, shownAt(screen, 120, 80, 10, 2));
        assertEquals(Color.BLUE, shownAt(screen, 120, 80, 110, 78));
        assertEquals("above the photo", Color.BLACK, shownAt(screen, 120, 80, 10, -2));
        assertEquals("below the photo", Color.BLACK, shownAt(screen, 120, 80, 110, 82));
    }

    @Test
    public void theViewShowsTheTurnedPhotoAndWhileHeldThePhotoBefore() throws Exception {
        openEdit();
        openTool(R.id.editor_btn_rotate);
        click(R.id.rotate_right);
        waitFor("turned", () -> shown().getWidth() == 80);
        assertEquals("the left half is on top", Color.RED, shownAt(screen(), 80, 120, 40, 10));
        assertEquals(Color.BLUE, shownAt(screen(), 80, 120, 40, 110));
        editor.photoView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        waitFor("before the turn, faded in", () -> shown().getWidth() == 120
                && editor.photoView.renderer.animationPhoto == null);
        assertEquals(Color.RED, shownAt(screen(), 120, 80, 10, 40));
        assertEquals(Color.BLUE, shownAt(screen(), 120, 80, 110, 40));
        editor.photoView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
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
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 90, 150, 210, 150));
        ShadowLooper.idleMainLooper();
        assertEquals("twice as large, the photo covers it", Color.RED, shownAt(screen(), 120, 80, 10, -10));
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
        assertEquals(80, jpeg.getWidth());
        assertEquals(120, jpeg.getHeight());
        assertEquals(255, Color.red(jpeg.getPixel(40, 110)), 20);

        openEdit();
        editor.history.clearCache();
        click(R.id.editor_save);
        waitFor("the failure is told", () -> ShadowToast.getLatestToast() != null);
        assertFalse(editor.isFinishing());
        assertNotEquals(null, ShadowToast.getLatestToast().getView().findViewById(R.id.text));
        assertEquals(editor.getString(R.string.save_failed_oom),
                ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
    }
}
