/*
 * Shared base for the editor tests. It builds a 120x80 test photo, writes it to the cache and
 * opens PhotoEditor on it under Robolectric with native graphics. Its helpers click, drag and tap
 * in view pixels mapped from photo pixels, and read back the screen or the history's cached
 * preview. at(), shownAt() and photoPerView() all take the photo as fitted into the view at the
 * smaller axis scale and centred. The instance helpers read editor, so open() must run first.
 */
package com.tencent.ttpic.module.editor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.ttpic.R;
import com.tencent.ttpic.util.AnimationUtil;
import com.tencent.ttpic.util.AppContext;
import com.tencent.ttpic.util.state.EditState;
import com.tencent.view.Photo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The photo editor started with a 120x80 photo, and what its tests do with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditorTestBase {

    /**
     * Set by open() and read by every instance helper.
     */
    PhotoEditor editor;

    /** A 120x80 picture: red on the left half and blue on the right, or, striped, in bands 4 wide. */
    static Bitmap picture(boolean striped) {
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 80; y++) {
                // When striped, x / 4 % 2 == 0 makes columns 0–3 red, 4–7 blue and so on;
                // otherwise columns 0–59 are red.
                if (striped ? x / 4 % 2 == 0 : x < 60) {
                    bitmap.setPixel(x, y, Color.RED);
                }
            }
        }
        return bitmap;
    }

    /** The picture as a PNG file, or as a JPEG file. */
    static Uri photo(Bitmap bitmap, boolean jpeg) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compresses at quality 100 in either format. The file name depends only on the format, so
        // each call overwrites the last file of that format.
        bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        File file = new File(AppContext.getContext().getCacheDir(), jpeg ? "photo.jpg" : "photo.png");
        Files.write(file.toPath(), out.toByteArray());
        return Uri.fromFile(file);
    }

    static Uri photo(Bitmap bitmap) throws Exception {
        return photo(bitmap, false);
    }

    static Uri photo(boolean striped) throws Exception {
        return photo(picture(striped));
    }

    static Uri photo() throws Exception {
        return photo(false);
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Tries up to 500 times, each a 10 ms sleep plus a main-looper idle, so about 5 s pass
        // before it asserts with the message.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    PhotoEditor open(Intent intent) throws Exception {
        editor = Robolectric.buildActivity(PhotoEditor.class, intent).setup().visible().get();
        // Waits for the renderer's current photo, so every test starts with a photo shown.
        waitFor("the photo is shown", () -> editor.photoView.renderer.currentPhoto != null);
        return editor;
    }

    PhotoEditor openEdit() throws Exception {
        return open(new Intent(Intent.ACTION_EDIT).setDataAndType(photo(), "image/png"));
    }

    Photo shown() {
        return editor.photoView.renderer.currentPhoto;
    }

    /** The photo view as the window draws it. */
    Bitmap screen() {
        ShadowLooper.idleMainLooper();
        // The bitmap is sized as the photo view, and the decor view is drawn shifted by the photo
        // view's window position. The shot therefore holds exactly that area, including any views
        // drawn over it.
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
    static int shownAt(Bitmap screen, float w, float h, float x, float y) {
        // For example, a 480x400 shot with a 120x80 photo gives a scale of min(4, 5) = 4, so photo
        // point (58.5, 5) lands at (240 − 6, 200 − 140) = (234, 60).
        float scale = Math.min(screen.getWidth() / w, screen.getHeight() / h);
        return screen.getPixel(Math.round(screen.getWidth() / 2f + (x - w / 2) * scale),
                Math.round(screen.getHeight() / 2f + (y - h / 2) * scale));
    }

    void click(int id) {
        editor.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    void openTool(int id) {
        click(id);
        // Advances the looper's clock by one animation length so any animation the click started
        // has run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(AnimationUtil.DURATION));
    }

    void rotateLeft() throws Exception {
        int edits = editor.history.undoStack.size();
        click(R.id.rotate_left);
        // For the unturned 120x80 photo, one turn makes the shown width 80, and the history must
        // grow by exactly one.
        waitFor("the turn is in the history", () -> editor.history.undoStack.size() == edits + 1 && shown().getWidth() == 80);
    }

    public static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        // Pointer ids follow pair order and each pointer gets pressure 1; the down time and event
        // time are both the current uptime.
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

    /** A point of the shown photo, in the pixels of the photo view and the views over it. */
    float[] at(float x, float y) {
        View view = editor.photoView;
        float w = shown().getWidth();
        float h = shown().getHeight();
        // Uses the size of the photo shown now, so after a crop or turn the mapping follows its
        // new shape.
        float scale = Math.min(view.getWidth() / w, view.getHeight() / h);
        return new float[] {view.getWidth() / 2f + (x - w / 2) * scale, view.getHeight() / 2f + (y - h / 2) * scale};
    }

    /** A finger drawn over the view from one point of the photo to another. */
    void stroke(View view, float x0, float y0, float x1, float y1) {
        float[] from = at(x0, y0);
        float[] to = at(x1, y1);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        // Sends four moves at quarter steps, 10 ms apart, between the down at 0 and the up at 50.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE,
                    from[0] + (to[0] - from[0]) * i / 4, from[1] + (to[1] - from[1]) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, to[0], to[1], 0));
    }

    void slide(int id, float share) {
        slide(editor.findViewById(id), share);
    }

    /** A tap on the slider at a share of its track. */
    public static void slide(View slider, float share) {
        // The track lies between the paddings, so share 0 is its left end and 1 its right end; y
        // is fixed at 5.
        float x = slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) * share;
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** The photo's pixels per pixel of the photo view. */
    float photoPerView() {
        View view = editor.photoView;
        // Inverse of the fit scale, so with a scale of 4 each view pixel covers 0.25 photo pixels.
        return 1 / Math.min(view.getWidth() / (float) shown().getWidth(), view.getHeight() / (float) shown().getHeight());
    }

    /** The image after the last edit. */
    Bitmap image() {
        // Reads the preview-cache slot that cacheIndex gives for the top entry of the undo stack.
        return editor.history.previewCache[editor.history.cacheIndex(editor.history.undoStack.size() - 1)].getBitmap();
    }

    EditState top() {
        return editor.history.undoStack.peek().getState();
    }

    /** Waits for the history to hold the edits and to show the last. */
    void waitForEdits(int edits) throws Exception {
        // Requires the count, popped, no animation photo and equal widths together, which means
        // the renderer has settled on the last edit's image.
        waitFor(edits + " edits", () -> editor.history.undoStack.size() == edits && editor.history.popped
                && editor.photoView.renderer.animationPhoto == null && shown().getWidth() == image().getWidth());
    }
}
