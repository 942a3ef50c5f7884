/*
 * Draws a crop frame over a PortraitImageview and converts that frame into bitmap space. The frame
 * is a cropWidth by cropHeight rectangle centred in this view. onDraw darkens everything around it
 * and outlines it. getBitmap and getCropRateRect undo the image view's translation, position and
 * scale to find which part of the displayed bitmap lies under the frame.
 */
package com.tencent.ttpic.module.crop;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;

import com.tencent.ttpic.util.PathUtil;

public class RegionView extends View {

    private final Rect clipRect = new Rect();
    private int cropWidth;
    private int cropHeight;
    private PortraitImageview portraitImageView;
    private int bitmapHeight;
    private int bitmapWidth;
    /**
     * viewport 外部背景用的画笔
     */
    private final Paint paint = new Paint();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RegionView(Context context, PortraitImageview portraitImageView, int cropWidth, int cropHeight, int bitmapWidth, int bitmapHeight) {
        super(context);
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        this.portraitImageView = portraitImageView;
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
        if (PathUtil.hasHoneycomb()) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }


    /**
     * Returns a new bitmapWidth by bitmapHeight bitmap holding the source pixels under the frame,
     * scaled to fill it, so each call allocates a fresh bitmap.
     */
    public Bitmap getBitmap() {
        float posX = portraitImageView.getPosX();
        float posY = portraitImageView.getPosY();
        float realScale = portraitImageView.getImageViewScale();
        int left = (getWidth() - cropWidth) / 2;
        int top = (getHeight() - cropHeight) / 2;
        RectF rectf = new RectF(0, 0, cropWidth, cropHeight);
        rectf.offset(left, top);
        // map the crop frame from view coordinates into bitmap coordinates
        Matrix m = new Matrix();
        // Example: with transX 10, posX 20 and scale 2, a frame left edge of 130 maps to (130 - 10
        // - 20) / 2 = 50 in bitmap pixels.
        m.postTranslate(-portraitImageView.getTransX() - posX, -portraitImageView.getTransY() - posY);
        m.postScale(1 / realScale, 1 / realScale);
        m.mapRect(rectf);
        // The casts truncate each edge toward zero, dropping fractional pixels.
        Rect srcRect = new Rect((int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.bottom);
        Bitmap newBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        if (newBitmap != null) {
            Canvas canvas = new Canvas(newBitmap);
            // The white fill stays in any part of the output that the drawn source does not cover.
            canvas.drawColor(Color.WHITE);
            Paint areaPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            canvas.drawBitmap(portraitImageView.getImageBitmap(), srcRect, new Rect(0, 0, bitmapWidth, bitmapHeight), areaPaint);
        }
        return newBitmap;
    }

    /**
     * Maps the frame the same way as getBitmap but keeps float edges and divides them by the
     * current bitmap's width and height, so an edge a quarter of the way across becomes 0.25.
     */
    public RectF getCropRateRect() {
        float posX = portraitImageView.getPosX();
        float posY = portraitImageView.getPosY();
        float realScale = portraitImageView.getImageViewScale();
        int left = (getWidth() - cropWidth) / 2;
        int top = (getHeight() - cropHeight) / 2;
        RectF rectf = new RectF(0, 0, cropWidth, cropHeight);
        rectf.offset(left, top);
        // map the crop frame from view coordinates into bitmap coordinates
        Matrix m = new Matrix();
        m.postTranslate(-portraitImageView.getTransX() - posX, -portraitImageView.getTransY() - posY);
        m.postScale(1 / realScale, 1 / realScale);
        m.mapRect(rectf);
        RectF srcRect = new RectF(rectf.left, rectf.top, rectf.right, rectf.bottom);
        RectF rateRect = new RectF();
        // With no bitmap the result stays all zero.
        if(portraitImageView.getImageBitmap() != null){
            rateRect.left = srcRect.left / portraitImageView.getImageBitmap().getWidth();
            rateRect.top = srcRect.top / portraitImageView.getImageBitmap().getHeight();
            rateRect.right = srcRect.right / portraitImageView.getImageBitmap().getWidth();
            rateRect.bottom = srcRect.bottom / portraitImageView.getImageBitmap().getHeight();
        }
        return rateRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division: with a view width of 1081 and cropWidth 600, the frame spans 240 to
        // 840.
        clipRect.left = ((getWidth() - cropWidth) / 2);
        clipRect.right = ((getWidth() + cropWidth) / 2);
        clipRect.top = ((getHeight() - cropHeight) / 2);
        clipRect.bottom = ((getHeight() + cropHeight) / 2);
        // Eight rectangles tile the area around the frame: three above, one on each side and three
        // below. The frame itself is left undarkened.
        Rect[] rects = new Rect[]{
                new Rect(0, 0, clipRect.left, clipRect.top),
                new Rect(clipRect.left, 0, clipRect.right, clipRect.top),
                new Rect(clipRect.right, 0, getWidth(), clipRect.top),
                new Rect(0, clipRect.top, clipRect.left, clipRect.bottom),
                new Rect(clipRect.right, clipRect.top, getWidth(), clipRect.bottom),
                new Rect(0, clipRect.bottom, clipRect.left, getHeight()),
                new Rect(clipRect.left, clipRect.bottom, clipRect.right, getHeight()),
                new Rect(clipRect.right, clipRect.bottom, getWidth(), getHeight())
        };
        paint.setColor(0x66000000);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < rects.length; i++) {
            canvas.drawRect(rects[i], paint);
        }
        Rect clipRoundRect = new Rect(clipRect);
        paint.setColor(Color.TRANSPARENT);
        canvas.drawRect(clipRoundRect, paint);
        // The outline is grown by 2 pixels on each side, so the strokes, which are centred on the
        // edge, sit mostly outside the frame.
        clipRoundRect.left -= 2;
        clipRoundRect.right += 2;
        clipRoundRect.top -= 2;
        clipRoundRect.bottom += 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        // The 5-pixel dark stroke is drawn first and the 3-pixel white stroke on top, leaving a
        // 1-pixel dark border on each side of the white line.
        paint.setColor(0x4D000000);
        canvas.drawRect(clipRoundRect, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
        canvas.drawRect(clipRoundRect, paint);
    }

    /**
     * Makes the frame square; the new size shows on the next draw, because no invalidate is
     * requested here.
     */
    public void setClipRectSize(int clipRectSize) {
        cropWidth = clipRectSize;
        cropHeight = clipRectSize;
    }
}
