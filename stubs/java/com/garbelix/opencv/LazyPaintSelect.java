package com.garbelix.opencv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for the native "lazy snapping" segmentation, which can't be had here: a selection map
 * the size of the photo. A drawn stroke is provisional; a finished one is committed with the
 * strokes before it, selecting in front mode and unselecting in back mode, and can be undone.
 * fillMask writes the photo's colours with the selection as their alpha.
 */
public class LazyPaintSelect {

    public static final int MODE_FRONT = 1;
    public static final int MODE_BACK = 2;

    private final Bitmap source;

    /** Opaque where selected. */
    private Bitmap selection;

    /** The strokes drawn since the last finished one, opaque where they went. */
    private Bitmap provisional;

    private Bitmap prepared;

    private int mode = MODE_FRONT;

    private final Deque<Bitmap> undo = new ArrayDeque<>();

    private final Deque<Bitmap> redo = new ArrayDeque<>();

    public LazyPaintSelect(Bitmap src) {
        source = src.copy(Bitmap.Config.ARGB_8888, false);
        selection = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        provisional = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isFrontMode() {
        return mode == MODE_FRONT;
    }

    private static void line(Bitmap target, int sx, int sy, int x, int y, int radius) {
        Paint paint = new Paint();
        paint.setStrokeWidth(2 * radius);
        paint.setStrokeCap(Paint.Cap.ROUND);
        new Canvas(target).drawLine(sx, sy, x, y, paint);
    }

    public void drawStroke(int sx, int sy, int x, int y, int radius) {
        line(provisional, sx, sy, x, y, radius);
    }

    /** Commits the provisional strokes and this last one. */
    public void finishStroke(int sx, int sy, int x, int y, int radius) {
        line(provisional, sx, sy, x, y, radius);
        undo.push(selection.copy(Bitmap.Config.ARGB_8888, true));
        redo.clear();
        Paint paint = new Paint();
        if (mode != MODE_FRONT) {
            paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_OUT));
        }
        new Canvas(selection).drawBitmap(provisional, 0, 0, paint);
        provisional.eraseColor(0);
    }

    /** The photo's colours, with the selection as alpha, into a bitmap of the photo's size. */
    public void fillMask(Bitmap out) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] colours = new int[width * height];
        int[] selected = new int[width * height];
        source.getPixels(colours, 0, width, 0, 0, width, height);
        selection.getPixels(selected, 0, width, 0, 0, width, height);
        for (int i = 0; i < colours.length; i++) {
            colours[i] = colours[i] & 0xFFFFFF | selected[i] & 0xFF000000;
        }
        out.setPixels(colours, 0, width, 0, 0, width, height);
    }

    public void resetMask() {
        undo.push(selection.copy(Bitmap.Config.ARGB_8888, true));
        redo.clear();
        selection.eraseColor(0);
        provisional.eraseColor(0);
    }

    /** Keeps the selection, for restoreMask. */
    public void prepareMask() {
        prepared = selection.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void restoreMask() {
        if (prepared != null) {
            selection = prepared.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    /**
     * A selection of w x h bytes, one a pixel, row by row, nonzero where selected, stretched over
     * the rectangle of the photo given in pixels.
     */
    public void setMask(byte[] pixels, int w, int h, float top, float bottom, float left, float right) {
        if (pixels == null || pixels.length < w * h || w <= 0 || h <= 0) {
            return;
        }
        int[] colours = new int[w * h];
        for (int i = 0; i < colours.length; i++) {
            colours[i] = Color.argb(pixels[i] & 0xFF, 0, 0, 0);
        }
        Bitmap map = Bitmap.createBitmap(colours, w, h, Bitmap.Config.ARGB_8888);
        selection.eraseColor(0);
        new Canvas(selection).drawBitmap(map, null, new android.graphics.RectF(left, top, right, bottom), null);
    }

    public boolean canUndo() {
        return !undo.isEmpty();
    }

    public boolean canRedo() {
        return !redo.isEmpty();
    }

    public void undo() {
        if (!undo.isEmpty()) {
            redo.push(selection);
            selection = undo.pop();
        }
    }

    public void redo() {
        if (!redo.isEmpty()) {
            undo.push(selection);
            selection = redo.pop();
        }
    }

    /** The selected pixels' bounds; empty without any. */
    public Rect getBounds() {
        Rect bounds = new Rect();
        for (int y = 0; y < selection.getHeight(); y++) {
            for (int x = 0; x < selection.getWidth(); x++) {
                if (Color.alpha(selection.getPixel(x, y)) > 127) {
                    bounds.union(x, y, x + 1, y + 1);
                }
            }
        }
        return bounds;
    }

    public void release() {
        undo.clear();
        redo.clear();
    }

    /** Makes every pixel opaque. */
    public static void FormatAlphaBitmap(Bitmap bitmap) {
        setAlpha(bitmap, (alpha, i) -> 255);
    }

    /** Alpha becomes 255 minus alpha. */
    public static void reverseBitmapAlpha(Bitmap bitmap) {
        setAlpha(bitmap, (alpha, i) -> 255 - alpha);
    }

    /** The bitmap's alpha is multiplied by the mask's, pixel by pixel. */
    public static void maskBitmapAlpha(Bitmap bitmap, Bitmap mask) {
        byte[] masks = raw(mask);
        setAlpha(bitmap, (alpha, i) -> alpha * (masks[i * 4 + 3] & 0xFF) / 255);
    }

    private interface AlphaRule {
        int alpha(int alpha, int pixel);
    }

    /**
     * Gives each pixel a new alpha in the bitmap's memory, as the native code does whether or not
     * the bitmap is mutable. The colours are kept premultiplied by it; where alpha was 0 they were
     * not kept.
     */
    private static void setAlpha(Bitmap bitmap, AlphaRule rule) {
        byte[] pixels = raw(bitmap);
        for (int i = 0; i < pixels.length; i += 4) {
            int alpha = pixels[i + 3] & 0xFF;
            int next = rule.alpha(alpha, i / 4);
            for (int k = 0; k < 3; k++) {
                pixels[i + k] = (byte) (alpha == 0 ? 0 : Math.min(255, (pixels[i + k] & 0xFF) * next / alpha));
            }
            pixels[i + 3] = (byte) next;
        }
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
    }

    /** The bitmap's memory: four bytes a pixel, alpha last. */
    private static byte[] raw(Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    /** The native smoothing for the manga filter; the picture is left as it is. */
    public static void SmoothBitmapForManga(Bitmap bitmap) {
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }
}
