/*
 * Draws one collage element into its bounds, either as a solid color when no file is set or as a
 * bitmap fetched from CollageManager. A bitmap is drawn in one of three ways chosen by the fill
 * mode: a nine-part layout whose center and edges are tiled, a nine-part layout whose pieces are
 * stretched, or the whole image stretched over bounds. loadTargets must run after bounds, file,
 * attributes and style are set and before a tile or scale draw, because those modes read the nine
 * target rectangles it builds. Corner targets keep about their source size, so only the center and
 * edges absorb a change in bounds.
 */
package com.tencent.ttpic.module.collage.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tencent.ttpic.common.IntKeyMap;
import com.tencent.ttpic.module.collage.CollageData;
import com.tencent.ttpic.module.collage.CollageManager;
import com.tencent.ttpic.module.collage.CollageRectUtil;
import com.tencent.ttpic.util.BitmapUtil;
import com.tencent.ttpic.util.attribute.AttributeUtil;
import com.tencent.ttpic.util.attribute.StretchType;

public class CollageElement {

    public int index;
    public double logicValue;
    /**
     * Read by numeric key: 201 gives the fill mode, 202 to 205 the center piece's left, top, width
     * and height in bitmap pixels, and 211 the fill color used when file is empty.
     */
    public IntKeyMap attributes;
    public int zIndex;
    public String file;
    /**
     * Must be a CollageStyle whenever file is set, since its scale is read when the bitmap is
     * fetched.
     */
    public CollageNode style;
    /**
     * Target area on the canvas; a zero or negative width or height skips drawing.
     */
    public RectF bounds = new RectF();
    /**
     * Reread from attribute 201 at each draw call and compared with StretchType TILE and SCALE.
     */
    private int fillMode;

    /**
     * Scratch source rectangle reused for each piece drawn in drawContent.
     */
    private Rect tempRect = new Rect();
    /**
     * Source pieces for tiling in the order center, left, top, right, bottom; built once on the
     * first tiled draw and not rebuilt if the attributes or the bitmap change later.
     */
    private Rect[] sliceRects;
    /**
     * Destination pieces from computeTargetRects: 0 is the center, 1 to 4 are the corners
     * clockwise from top left, and 5 to 8 are the left, top, right and bottom edges.
     */
    private Rect[] targetRects;

    public CollageElement() {
    }

    private void drawNineSlice(float progress, Bitmap src, Canvas canvas) {
        // Center width and height are rounded up here, while the other pieces use truncated
        // coordinates.
        if (sliceRects == null) {
            sliceRects = new Rect[5];
            int cLeft = (int) AttributeUtil.getDouble(attributes, 202), cTop = (int) AttributeUtil.getDouble(attributes, 203);
            int cWidth = (int) Math.ceil(AttributeUtil.getDouble(attributes, 204)), cHeight = (int) Math.ceil(AttributeUtil.getDouble(attributes, 205));
            sliceRects[0] = new Rect(cLeft, cTop, cLeft + cWidth, cTop + cHeight);
            // Edge slices run from the center's side to the bitmap edge; e.g. center (20,10,80,60)
            // in a 100 by 80 bitmap gives left (0,10,20,60) and bottom (20,60,80,80).
            sliceRects[1] = new Rect(0, sliceRects[0].top, sliceRects[0].left, sliceRects[0].bottom);
            sliceRects[2] = new Rect(sliceRects[0].left, 0, sliceRects[0].right, sliceRects[0].top);
            sliceRects[3] = new Rect(sliceRects[0].right, sliceRects[0].top, src.getWidth(), sliceRects[0].bottom);
            sliceRects[4] = new Rect(sliceRects[0].left, sliceRects[0].bottom, sliceRects[0].right, src.getHeight());
        }
        // center
        if (!sliceRects[0].isEmpty()) {
            Rect rect = CollageRectUtil.scaleRect(targetRects[0], progress);
            // Each target is first passed through CollageRectUtil.scaleRect with progress, and the
            // tiled draw also receives progress.
            BitmapUtil.drawTiled(src, sliceRects[0], rect, canvas, progress, null);
        }
        // left center
        if (!sliceRects[1].isEmpty()) {
            // Slice indices 1 to 4 (left, top, right, bottom) pair with target indices 5 to 8; an
            // empty slice, such as when the center starts at x 0, is skipped so no zero-size tile
            // is drawn.
            Rect rect = CollageRectUtil.scaleRect(targetRects[5], progress);
            BitmapUtil.drawTiled(src, sliceRects[1], rect, canvas, progress, null);
        }
        // top center
        if (!sliceRects[2].isEmpty()) {
            Rect rect = CollageRectUtil.scaleRect(targetRects[6], progress);
            BitmapUtil.drawTiled(src, sliceRects[2], rect, canvas, progress, null);
        }
        // right center
        if (!sliceRects[3].isEmpty()) {
            Rect rect = CollageRectUtil.scaleRect(targetRects[7], progress);
            BitmapUtil.drawTiled(src, sliceRects[3], rect, canvas, progress, null);
        }
        // bottom center
        if (!sliceRects[4].isEmpty()) {
            Rect rect = CollageRectUtil.scaleRect(targetRects[8], progress);
            BitmapUtil.drawTiled(src, sliceRects[4], rect, canvas, progress, null);
        }
    }

    private void drawContent(Canvas canvas, String folder, float progress, Paint paint) {
        // Empty bounds draw nothing, even for a color fill.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }

        // color
        if (TextUtils.isEmpty(file)) {
            // No file means a solid color: attribute 211 fills the progress-scaled bounds, and the
            // shared paint is left set to FILL with that color.
            int backgroundColor = AttributeUtil.getInt(attributes, 211);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            canvas.drawRect(CollageRectUtil.scaleRectF(bounds, progress), paint);
            return;
        }

        // image
        Bitmap bitmap = CollageManager.getInstance().getBitmap(file, folder, false, true, ((CollageStyle)style).scale);
        if (BitmapUtil.isValid(bitmap)) {
            if (fillMode == StretchType.TILE.getValue()) {
                // Tile mode: the center and edges are tiled first, then the four corners are drawn
                // over the target corners.
                drawNineSlice(progress, bitmap, canvas);

                float cLeft = (float) AttributeUtil.getDouble(attributes, 202), cTop = (float) AttributeUtil.getDouble(attributes, 203);
                float cWidth = (float) AttributeUtil.getDouble(attributes, 204), cHeight = (float) AttributeUtil.getDouble(attributes, 205);
                // top left
                tempRect.set(0, 0, (int) cLeft, (int) cTop);
                // Each corner's source is the bitmap area outside the center rectangle, e.g. the
                // top left is (0,0,cLeft,cTop).
                Rect targetRect = CollageRectUtil.scaleRect(targetRects[1], progress);
                canvas.drawBitmap(bitmap, tempRect, targetRect, null);

                // top right
                tempRect.set((int) (cLeft + cWidth), 0, bitmap.getWidth(), (int) cTop);
                targetRect = CollageRectUtil.scaleRect(targetRects[2], progress);
                canvas.drawBitmap(bitmap, tempRect, targetRect, null);

                // bottom right
                tempRect.set((int) (cLeft + cWidth), (int) (cTop + cHeight), bitmap.getWidth(), bitmap.getHeight());
                targetRect = CollageRectUtil.scaleRect(targetRects[3], progress);
                canvas.drawBitmap(bitmap, tempRect, targetRect, null);

                // bottom left
                tempRect.set(0, (int) (cTop + cHeight), (int) cLeft, bitmap.getHeight());
                targetRect = CollageRectUtil.scaleRect(targetRects[4], progress);
                canvas.drawBitmap(bitmap, tempRect, targetRect, null);
            } else if (fillMode == StretchType.SCALE.getValue()) {
                // Scale mode draws all nine pieces with drawBitmap, which stretches each source
                // piece to fill its target.
                float cLeft = (float) AttributeUtil.getDouble(attributes, 202), cTop = (float) AttributeUtil.getDouble(attributes, 203);
                float cWidth = (float) AttributeUtil.getDouble(attributes, 204), cHeight = (float) AttributeUtil.getDouble(attributes, 205);
                // center
                Rect targetRect = CollageRectUtil.scaleRect(targetRects[0], progress);
                tempRect.set((int) cLeft, (int) cTop, (int) (cLeft + cWidth), (int) (cTop + cHeight));
                canvas.drawBitmap(bitmap, tempRect, targetRect, null);

                // top left
                tempRect.set(0, 0, (int) cLeft, (int) cTop);
                targetRect = CollageRectUtil.scaleRect(targetRects[1], progress);
                canvas.drawBitmap(bitmap, tempRect, targetRect, null);

                // top right
                tempRect.set((int) (cLeft + cWidth), 0, bitmap.getWidth(), (int) cTop);
                targetRect = CollageRectUtil.scaleRect(targetRects[2], progress);
                canvas.drawBitmap(bitmap, tempRect, targetRect, null);

                // bottom right
                targetRect = CollageRectUtil.scaleRect(targetRects[3], progress);
                tempRect.set((int) (cLeft + cWidth), (int) (cTop + cHeight), bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, tempRect, targetRect, null);

                // bottom left
                targetRect = CollageRectUtil.scaleRect(targetRects[4], progress);
                tempRect.set(0, (int) (cTop + cHeight), (int) cLeft, bitmap.getHeight());
                canvas.drawBitmap(bitmap, tempRect, targetRect, null);

                // left center
                targetRect = CollageRectUtil.scaleRect(targetRects[5], progress);
                tempRect.set(0, (int) cTop, (int) cLeft, (int) (cTop + cHeight));
                canvas.drawBitmap(bitmap, tempRect, targetRect, null);

                // top center
                targetRect = CollageRectUtil.scaleRect(targetRects[6], progress);
                tempRect.set((int) cLeft, 0, (int) (cLeft + cWidth), (int) cTop);
                canvas.drawBitmap(bitmap, tempRect, targetRect, null);

                // right center
                targetRect = CollageRectUtil.scaleRect(targetRects[7], progress);
                tempRect.set((int) (cLeft + cWidth), (int) cTop, bitmap.getWidth(), (int) (cTop + cHeight));
                canvas.drawBitmap(bitmap, tempRect, targetRect, null);

                // bottom center
                targetRect = CollageRectUtil.scaleRect(targetRects[8], progress);
                tempRect.set((int) cLeft, (int) (cTop + cHeight), (int) (cLeft + cWidth), bitmap.getHeight());
                canvas.drawBitmap(bitmap, tempRect, targetRect, null);
            } else {
                // Any other fill mode stretches the whole bitmap over the progress-scaled bounds
                // and ignores targetRects.
                canvas.drawBitmap(bitmap, null, CollageRectUtil.scaleRectF(bounds, progress), null);
            }
        }
    }

    //计算9块的边界
    private void computeTargetRects(String folder) {
        // With no file, or when the bitmap is invalid, the method returns without touching
        // targetRects, so they keep their earlier values or stay null.
        if (TextUtils.isEmpty(file)) {
            return;
        }
        float left = bounds.left, top = bounds.top;
        float width = bounds.width(), height = bounds.height();
        Bitmap bitmap = CollageManager.getInstance().getBitmap(file, folder, false, true, ((CollageStyle)this.style).scale);
        if (BitmapUtil.isValid(bitmap)) {
            float cLeft = (float) AttributeUtil.getDouble(attributes, 202), cTop = (float) AttributeUtil.getDouble(attributes, 203);
            float cWidth = (float) AttributeUtil.getDouble(attributes, 204), cHeight = (float) AttributeUtil.getDouble(attributes, 205);
            // wRight and wBottom are the bitmap margins right of and below the center; e.g. a 100
            // by 80 bitmap with center left 20, top 10, width 60, height 50 gives wRight 20 and
            // wBottom 20, and bounds (0,0,300,200) then yield center target (20,10,280,180) and
            // top left corner (0,0,20,10).
            float wRight = bitmap.getWidth() - cLeft - cWidth, wBottom = bitmap.getHeight() - cTop - cHeight;
            // center
            targetRects[0] = new Rect((int) (cLeft + left), (int) (cTop + top), (int) (left + width - wRight), (int) (top + height - wBottom));
            // top left
            targetRects[1] = new Rect((int) left, (int) top, targetRects[0].left, targetRects[0].top);
            // top right
            targetRects[2] = new Rect(targetRects[0].right, (int) top, (int) (left + width), targetRects[0].top);
            // bottom right
            targetRects[3] = new Rect(targetRects[0].right, targetRects[0].bottom, (int) (left + width), (int) (top + height));
            // bottom left
            targetRects[4] = new Rect((int) left, targetRects[0].bottom, targetRects[0].left, (int) (top + height));
            // left center
            targetRects[5] = new Rect((int) left, targetRects[0].top, targetRects[0].left, targetRects[0].bottom);
            // top center
            targetRects[6] = new Rect(targetRects[0].left, (int) top, targetRects[0].right, targetRects[0].top);
            // right center
            targetRects[7] = new Rect(targetRects[0].right, targetRects[0].top, (int) (left + width), targetRects[0].bottom);
            // bottom center
            targetRects[8] = new Rect(targetRects[0].left, targetRects[0].bottom, targetRects[0].right, (int) (top + height));
        }
    }

    public void release() {

    }

    public void recycle() {
    }

    public void draw(Canvas canvas, CollageData data, float progress, Paint paint) {
        // Fill mode is reread on every draw, so a change to attribute 201 takes effect on the next
        // draw.
        this.fillMode = AttributeUtil.getInt(this.attributes, 201);
        drawContent(canvas, data.folder, progress, paint);
    }

    public void drawDefault(Canvas canvas, CollageData data, Paint paint) {
        this.fillMode = AttributeUtil.getInt(this.attributes, 201);
        // Same as draw with progress fixed at 1.0.
        drawContent(canvas, data.folder, 1.0f, paint);
    }

    public void loadTargets(String folder) {
        // Allocated once; computeTargetRects fills all nine slots only when file is set and its
        // bitmap is valid.
        if (targetRects == null) {
            targetRects = new Rect[9];
        }
        computeTargetRects(folder);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{" + "index=" + index + ", zIndex=" + zIndex + ", file='" + file + '\'' + ", logicValue=" + logicValue);
        if (attributes != null && attributes.size() > 0) {
            sb.append(", attributes={");
            for (int i = 0; i < attributes.size(); i++) {
                Object value = attributes.valueAt(i);
                sb.append("{" + attributes.keyAt(i) + ":" + value + "}, ");
            }
            // Drops the trailing ", " left by the last attribute.
            sb.delete(sb.length() - 2, sb.length());
            sb.append("}");
        }
        return sb.append("}").toString();
    }
}
