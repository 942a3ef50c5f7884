package com.tencent.ttpic.module.collage.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tencent.ttpic.module.collage.CollageData;
import com.tencent.ttpic.module.collage.CollageItem;
import com.tencent.ttpic.module.collage.CollageManager;
import com.tencent.ttpic.util.BitmapUtil;
import com.tencent.ttpic.util.ImageTasks;
import com.tencent.ttpic.util.SizeF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * One picture of a style: the photos drawn into its slots, turned by their rotation and cut to
 * fill the slot; shown with the selected photo framed in the highlight colour, and saved as a JPEG.
 */
public class CollageImageNode extends CollageSizedItem {

    /** Where the photos go, in the node's units: slot k holds data.items k. */
    public final ArrayList<RectF> slots = new ArrayList<>();

    /** The photo framed as selected (its index in data.items), or -1. */
    public int selected = -1;

    private final Matrix matrix = new Matrix();

    private final RectF rect = new RectF();

    @Override
    public void layout(CollageData data) {
        left = offsetX;
        top = offsetY;
        sizeWidth = boxWidth = width;
        sizeHeight = boxHeight = height;
    }

    @Override
    public CollageNode hitTest(float x, float y) {
        return x >= left && x < left + boxWidth && y >= top && y < top + boxHeight ? this : null;
    }

    /** The photo whose slot holds the point (its index in data.items), or -1. */
    public int findItem(CollageData data, float x, float y) {
        for (int k = 0; k < slots.size() && k < data.items.size(); k++) {
            if (slots.get(k).contains(x - offsetX, y - offsetY)) {
                return k;
            }
        }
        return -1;
    }

    @Override
    public void draw(Canvas canvas, CollageData data, float scale, Paint paint, Bitmap background) {
        drawPhotos(canvas, data, scale, 0, 0, paint, false);
    }

    @Override
    public void drawAt(Canvas canvas, CollageData data, int x, int y, Paint paint, Bitmap icon) {
        drawPhotos(canvas, data, 1, x, y, paint, true);
    }

    private void drawPhotos(Canvas canvas, CollageData data, float scale, float x, float y, Paint paint,
            boolean highlight) {
        CollageManager manager = CollageManager.getInstance();
        for (int k = 0; k < slots.size() && k < data.items.size(); k++) {
            RectF slot = slots.get(k);
            rect.set(x + (offsetX + slot.left) * scale, y + (offsetY + slot.top) * scale,
                    x + (offsetX + slot.right) * scale, y + (offsetY + slot.bottom) * scale);
            CollageItem item = data.items.get(k);
            if (BitmapUtil.isValid(item.bitmap)) {
                SizeF size = manager.getItemSize(data, k);
                float fill = Math.max(rect.width() / size.width, rect.height() / size.height);
                matrix.setTranslate(-item.bitmap.getWidth() / 2f, -item.bitmap.getHeight() / 2f);
                matrix.postRotate(item.rotation);
                matrix.postScale(fill, fill);
                matrix.postTranslate(rect.centerX(), rect.centerY());
                canvas.save();
                canvas.clipRect(rect);
                canvas.drawBitmap(item.bitmap, matrix, paint);
                canvas.restore();
            }
            if (highlight && k == selected) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(manager.getHighlightColor());
                paint.setStrokeWidth(manager.getHighlightFrameSize());
                canvas.drawRect(rect, paint);
                paint.setStyle(Paint.Style.FILL);
            }
        }
    }

    /**
     * Draws the collage (the style's white ground, its elements and the photos) into a picture of the
     * node's size and writes it as a JPEG of the quality: ImageTasks.SAVED, or the code of what
     * failed.
     */
    public int saveImage(Activity activity, CollageData data, Paint paint, int quality, String filePath,
            String timeStr, long time) {
        try {
            Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(picture);
            canvas.translate(-offsetX, -offsetY);
            CollageManager.getInstance().drawLayout(activity, data, canvas, 1, null);
            File file = new File(filePath);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                return picture.compress(Bitmap.CompressFormat.JPEG, quality, out) ? ImageTasks.SAVED
                        : ImageTasks.WRITE_FAILED;
            } finally {
                picture.recycle();
            }
        } catch (IOException e) {
            return ImageTasks.WRITE_FAILED;
        } catch (OutOfMemoryError e) {
            return ImageTasks.OUT_OF_MEMORY;
        }
    }
}
