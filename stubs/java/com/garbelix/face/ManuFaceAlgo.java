package com.garbelix.face;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.micro.filter.QImage;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native manual beauty brushes, which can't be had here. A handle holds its
 * image and undo/redo snapshots of its pixels; each touch end snapshots, then changes the pixels
 * plainly: whitening and brightening lighten the masked pixels, repair fills a disc with the
 * average of the ring around it, reshape moves the pixels from the start point to the end point,
 * and the spring stretches the rows between its range lines by its magnitude.
 */
public class ManuFaceAlgo {

    private static final Map<Long, Handle> HANDLES = new HashMap<>();

    private static long lastHandle;

    private static class Snapshot {
        final Bitmap pixels;
        final int top;
        final int bottom;

        Snapshot(Handle handle) {
            pixels = handle.image.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            top = handle.top;
            bottom = handle.bottom;
        }
    }

    private static class Handle {
        final QImage image;
        final Deque<Snapshot> undo = new ArrayDeque<>();
        final Deque<Snapshot> redo = new ArrayDeque<>();
        /** The spring's pixels before its stretch, and its range lines in them. */
        Bitmap base;
        int top;
        int bottom;
        float magnitude;

        Handle(QImage image) {
            this.image = image;
            top = image.getHeight() / 3;
            bottom = image.getHeight() * 2 / 3;
        }

        void change() {
            undo.push(new Snapshot(this));
            redo.clear();
        }

        void restore(Snapshot snapshot) {
            image.setBitmap(snapshot.pixels.copy(Bitmap.Config.ARGB_8888, true));
            top = snapshot.top;
            bottom = snapshot.bottom;
            base = null;
        }
    }

    private static synchronized long create(QImage image) {
        HANDLES.put(++lastHandle, new Handle(image));
        return lastHandle;
    }

    public static long nativeReshapeInit(QImage image) {
        return create(image);
    }

    public static long nativeWhitenPouchInit(QImage image) {
        return create(image);
    }

    public static long nativeLightEyeInit(QImage image) {
        return create(image);
    }

    public static long nativeRepairMoleInit(QImage image) {
        return create(image);
    }

    public static long nativeSpringMorphInit(QImage image) {
        return create(image);
    }

    public static synchronized void nativeHandleDispose(long handle) {
        HANDLES.remove(handle);
    }

    public static boolean nativeHandleCanUndo(long handle) {
        return !HANDLES.get(handle).undo.isEmpty();
    }

    public static boolean nativeHandleCanRedo(long handle) {
        return !HANDLES.get(handle).redo.isEmpty();
    }

    public static void nativeHandleUndoProcess(long handle) {
        Handle h = HANDLES.get(handle);
        if (!h.undo.isEmpty()) {
            h.redo.push(new Snapshot(h));
            h.restore(h.undo.pop());
        }
    }

    public static void nativeHandleRedoProcess(long handle) {
        Handle h = HANDLES.get(handle);
        if (!h.redo.isEmpty()) {
            h.undo.push(new Snapshot(h));
            h.restore(h.redo.pop());
        }
    }

    public static void nativeWhitenPouchTouchEnd(long handle, QImage mask, int radius, MRect rect) {
        lighten(HANDLES.get(handle), mask, rect, 0.4f);
    }

    public static void nativeLightEyeTouchEnd(long handle, QImage mask, int radius, MRect rect) {
        lighten(HANDLES.get(handle), mask, rect, 0.3f);
    }

    /** Moves each masked pixel in the rectangle towards white by the amount times the mask's lightness. */
    private static void lighten(Handle h, QImage mask, MRect rect, float amount) {
        h.change();
        Bitmap pixels = h.image.getBitmap();
        Bitmap marks = mask.getBitmap();
        Rect area = new Rect(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
        if (!area.intersect(0, 0, pixels.getWidth(), pixels.getHeight())) {
            return;
        }
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left; x < area.right; x++) {
                float weight = amount * Color.red(marks.getPixel(x, y)) / 255f;
                if (weight > 0) {
                    int c = pixels.getPixel(x, y);
                    pixels.setPixel(x, y, Color.argb(Color.alpha(c), toward(Color.red(c), 255, weight),
                            toward(Color.green(c), 255, weight), toward(Color.blue(c), 255, weight)));
                }
            }
        }
    }

    private static int toward(int from, int to, float weight) {
        return Math.round(from + (to - from) * weight);
    }

    /** Fills the disc with the average colour of the ring from r to 2r around it. */
    public static void nativeRepairMoleTouchEnd(long handle, int cx, int cy, int r) {
        Handle h = HANDLES.get(handle);
        h.change();
        Bitmap pixels = h.image.getBitmap();
        long red = 0;
        long green = 0;
        long blue = 0;
        int count = 0;
        for (int y = cy - 2 * r; y <= cy + 2 * r; y++) {
            for (int x = cx - 2 * r; x <= cx + 2 * r; x++) {
                int d2 = (x - cx) * (x - cx) + (y - cy) * (y - cy);
                if (d2 > r * r && d2 <= 4 * r * r && x >= 0 && y >= 0 && x < pixels.getWidth() && y < pixels.getHeight()) {
                    int c = pixels.getPixel(x, y);
                    red += Color.red(c);
                    green += Color.green(c);
                    blue += Color.blue(c);
                    count++;
                }
            }
        }
        if (count == 0) {
            return;
        }
        int fill = Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
        for (int y = Math.max(0, cy - r); y <= Math.min(pixels.getHeight() - 1, cy + r); y++) {
            for (int x = Math.max(0, cx - r); x <= Math.min(pixels.getWidth() - 1, cx + r); x++) {
                if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r) {
                    pixels.setPixel(x, y, fill);
                }
            }
        }
    }

    /**
     * Moves the pixels at the start point to the end point: each pixel within r of the end takes
     * the pixel the move's length back, fading to none at r.
     */
    public static void nativeReshapeTouchEnd(long handle, int fromX, int fromY, int toX, int toY, int r) {
        Handle h = HANDLES.get(handle);
        h.change();
        Bitmap before = h.image.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        Bitmap pixels = h.image.getBitmap();
        for (int y = Math.max(0, toY - r); y <= Math.min(pixels.getHeight() - 1, toY + r); y++) {
            for (int x = Math.max(0, toX - r); x <= Math.min(pixels.getWidth() - 1, toX + r); x++) {
                double d = Math.hypot(x - toX, y - toY);
                if (d < r) {
                    double weight = (1 - d / r) * (1 - d / r);
                    int sx = (int) Math.round(x - (toX - fromX) * weight);
                    int sy = (int) Math.round(y - (toY - fromY) * weight);
                    sx = Math.max(0, Math.min(before.getWidth() - 1, sx));
                    sy = Math.max(0, Math.min(before.getHeight() - 1, sy));
                    pixels.setPixel(x, y, before.getPixel(sx, sy));
                }
            }
        }
    }

    /** The range lines, top then bottom, in the image's rows. */
    public static void nativeSpringMorphGetRange(long handle, int[] range) {
        Handle h = HANDLES.get(handle);
        range[0] = h.top;
        range[1] = h.bottom;
    }

    /** New range lines; a stretch after this starts from the image as it is. */
    public static void nativeSpringMorphSetRange(long handle, int top, int bottom) {
        Handle h = HANDLES.get(handle);
        h.top = Math.max(0, Math.min(top, bottom));
        h.bottom = Math.min(h.image.getHeight(), Math.max(top, bottom));
        h.base = null;
    }

    /** Stretches the rows between the range lines to 1 + magnitude times their height. */
    public static void nativeSpringMorphSetMag(long handle, float magnitude) {
        Handle h = HANDLES.get(handle);
        h.change();
        if (h.base == null) {
            h.base = h.image.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
            h.magnitude = 0;
        }
        int top = h.top;
        int bottom = h.top + Math.round((h.bottom - h.top) / (1 + h.magnitude));
        int stretched = Math.round((bottom - top) * (1 + magnitude));
        Bitmap base = h.base;
        Bitmap out = Bitmap.createBitmap(base.getWidth(), base.getHeight() - (bottom - top) + stretched,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(base, new Rect(0, 0, base.getWidth(), top), new Rect(0, 0, base.getWidth(), top), null);
        canvas.drawBitmap(base, new Rect(0, top, base.getWidth(), bottom),
                new Rect(0, top, base.getWidth(), top + stretched), null);
        canvas.drawBitmap(base, new Rect(0, bottom, base.getWidth(), base.getHeight()),
                new Rect(0, top + stretched, base.getWidth(), out.getHeight()), null);
        h.image.setBitmap(out);
        h.magnitude = magnitude;
        h.bottom = top + stretched;
    }
}
