/*
 * Model of one text bubble on the canvas: its background picture, the picMatrix and bgMatrix that
 * place it, the picture corners before and after transforming, an outline path and a center
 * derived from them, plus text, layout, angle, scale and flipMode. loadPicture decodes the bitmap
 * and seeds the untransformed corners. Each later transform posts the same change to both
 * matrices, then recomputes corners, path and center from picMatrix. flip mirrors only bgMatrix,
 * and rotate only updates the stored angle, so callers pair rotate with rotateAbout.
 */
package com.tencent.ttpic.module.editor.actions;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.TextPaint;

import com.tencent.ttpic.R;
import com.tencent.ttpic.module.collage.model.VerticalLayout;
import com.tencent.ttpic.util.AppContext;
import com.tencent.ttpic.util.BitmapUtil;

import java.util.Arrays;

public class BubbleItem {

    public String dialogId;
    /**
     * Background matrix; it gets every transform and, unlike picMatrix, also every flip.
     */
    public Matrix bgMatrix;
    public Matrix picMatrix;
    public Bitmap picture;
    /**
     * Midpoint of diagonal corners 0 and 2 of picVex, truncated to whole pixels.
     */
    public Point picCenter;
    /**
     * Cumulative picture scale, kept between 0.05 and 10 by scaleAbout.
     */
    public float picScale;
    /**
     * Center recorded right after loadPicture; the touch listener uses it as the flip pivot.
     */
    public float initCenterX;
    public float initCenterY;
    public float[] initialPicVex;
    public float[] picVex;
    public Path picPath;
    public String text;
    public VerticalLayout textLayout;
    public float textSize;
    /**
     * Rotation in degrees, kept within 0 to 360 by rotate and read by getSnapRotation.
     */
    public float angle;
    public float scale;
    /**
     * Flip state from 0 to 3, advanced by the touch listener on each flip tap.
     */
    public int flipMode = 0;

    public BubbleItem(final String dialogId) {
        this.dialogId = dialogId;

        picMatrix = new Matrix();
        picMatrix.setScale(1.0f, 1.0f);

        bgMatrix = new Matrix();
        bgMatrix.setScale(1.0f, 1.0f);

        initialPicVex = new float[8]; // 图片的四个顶点
        picVex = new float[8];
        picCenter = new Point();
        picPath = new Path();

        // A new bubble starts with the hint string as its text.
        text = AppContext.getContext().getResources().getString(R.string.text_hint);
        angle = 0;
        scale = 1.0f;
        flipMode = 0;
    }

    /**
     * Corners are stored as x,y pairs in the order top-left, top-right, bottom-right, bottom-left
     * of the bitmap; picture must already be set.
     */
    private void resetVertices() {
        initialPicVex[0] = 0;
        initialPicVex[1] = 0;
        initialPicVex[2] = picture.getWidth();
        initialPicVex[3] = 0;
        initialPicVex[4] = picture.getWidth();
        initialPicVex[5] = picture.getHeight();
        initialPicVex[6] = 0;
        initialPicVex[7] = picture.getHeight();
    }

    // 更新图片path
    private void updatePath() {
        picPath.reset();
        picPath.moveTo(picVex[0], picVex[1]);
        for (int i = 1; i < 4; i++) {
            picPath.lineTo(picVex[i * 2], picVex[i * 2 + 1]);
        }
        picPath.close();
    }

    //更新中心点坐标
    private void updateCenter() {
        // The matrices only get translate, rotate and scale, so the mapped rectangle stays a
        // parallelogram and the midpoint of diagonal corners 0 and 2 is its center.
        picCenter.x = (int) ((picVex[0] + picVex[4]) / 2);
        picCenter.y = (int) ((picVex[1] + picVex[5]) / 2);
    }

    // 应用矩阵变换
    private void applyMatrix() {
        picMatrix.mapPoints(picVex, initialPicVex);
    }

    //鲁棒性处理, 角度偏移在一定范围内时进行水平或垂直矫正
    final float getSnapRotation() {
        float thresh = 3;
        float result = 0;
        // angle stays within 0 to 360, so mod90 lies between 0 and just under 90; an exact
        // multiple of 90 needs no snap.
        float mod90 = angle % 90;

        if (mod90 <= 0) {
            return 0;
        }

        // Within 3 degrees past a multiple of 90 the bubble snaps back: angle 92 gives mod90 2 and
        // result 90 - 92 = -2.
        if (mod90 < thresh) {
            if (angle < 90) {
                result = 0 - angle;
            } else if (angle < 180) {
                result = 90 - angle;
            } else if (angle < 270) {
                result = 180 - angle;
            } else {
                result = 270 - angle;
            }

        } else if (Math.abs(mod90 - 90) < thresh) {
            // Within 3 degrees short of the next multiple it snaps forward: 88 gives 90 - 88 = 2,
            // and 358 gives 360 - 358 = 2.
            if (angle < 90) {
                result = 90 - angle;
            } else if (angle < 180) {
                result = 180 - angle;
            } else if (angle < 270) {
                result = 270 - angle;
            } else {
                result = 360 - angle;
            }
        }

        return result;
    }

    public void rotate(float rotation) {
        angle = angle + rotation;
        // A single wrap keeps angle within 0 to 360 for steps under 360 degrees: 350 + 20 gives
        // 10, and 5 - 10 gives 355.
        if (angle > 360) {
            angle = angle - 360;
        } else if (angle < 0) {
            angle = angle + 360;
        }
    }

    void translate(float dx, float dy) {
        // Both matrices get the same post-transform so picture and background move together.
        // Corners are refreshed before path and center because those two read picVex.
        picMatrix.postTranslate(dx, dy);
        bgMatrix.postTranslate(dx, dy);
        applyMatrix();
        updatePath();
        updateCenter();
    }

    void rotateAbout(float rotation, float px, float py) {
        picMatrix.postRotate(rotation, px, py);
        bgMatrix.postRotate(rotation, px, py);
        applyMatrix();
        updatePath();
        updateCenter();
    }

    public void layoutText(TextPaint textPaint, int gravity, int width, float spaceingAdd, float spacingMultiplier) {
        // The layout is built from the current text, so a text change needs another call here.
        textLayout = new VerticalLayout(this.text, textPaint, gravity, width, Layout.Alignment.ALIGN_CENTER, spaceingAdd, spacingMultiplier, 1, 100);
        textLayout.setTextPaint(textPaint);
    }

    public void loadPicture(final String dialogId, final String picFileName) {
        this.dialogId = dialogId;
        try {
            // Decoding tries the file path, then the app context, then the bundled empty bubble
            // drawable; an exception stops the chain and is only printed.
            this.picture = BitmapUtil.decodeBitmap(picFileName, Integer.MAX_VALUE, Integer.MAX_VALUE, null);
            if (this.picture == null) {
                this.picture = BitmapUtil.decodeBitmapWithContext(AppContext.getContext(), picFileName, Integer.MAX_VALUE, Integer.MAX_VALUE, null);
            }
            if (this.picture == null) {
                this.picture = ((BitmapDrawable) AppContext.getContext().getResources().getDrawable(R.drawable.empty_text_bubble_bg)).getBitmap();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        this.picScale = 1.0f;
        // With a picture, the corners are reset to its size and mapped through the current
        // picMatrix, and the resulting center becomes the initial center.
        if (this.picture != null) {
            resetVertices();
            applyMatrix();
            updateCenter();
            updatePath();
            this.initCenterX = this.picCenter.x;
            this.initCenterY = this.picCenter.y;
        }
    }

    void flip(boolean vertical, float cx, float cy) {
        if (vertical) {
            // preScale applies the mirror before the existing transform, with the pivot in
            // untransformed coordinates. picMatrix is untouched, so corners, path and center stay
            // the same.
            bgMatrix.preScale(1, -1, cx, cy);
        } else {
            bgMatrix.preScale(-1, 1, cx, cy);
        }

        applyMatrix();
        updatePath();
        updateCenter();
    }

    // 为图片添加缩放
    public void scaleAbout(float scaling, float px, float py) {
        // The cumulative scale is clamped and the step is shrunk to land on the bound: picScale 8
        // with scaling 1.5 would give 12, so scaling becomes 10 / 8 = 1.25 and picScale becomes
        // 10.
        if (this.picScale * scaling < 0.05f) {
            scaling = 0.05f / this.picScale;
            this.picScale = 0.05f;
        } else if (this.picScale * scaling > 10) {
            scaling = 10 / this.picScale;
            this.picScale = 10;
        } else {
            this.picScale *= scaling;
        }

        picMatrix.postScale(scaling, scaling, px, py);
        bgMatrix.postScale(scaling, scaling, px, py);
        applyMatrix();
        updatePath();
        updateCenter();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DialogInfo{");
        sb.append("dlgId='").append(dialogId).append('\'');
        sb.append(", pic=").append(picture);
        sb.append(", bgMatrix=").append(bgMatrix);
        sb.append(", picMatrix=").append(picMatrix);
        sb.append(", picCenter=").append(picCenter);
        sb.append(", picScale=").append(picScale);
        sb.append(", initCenterX=").append(initCenterX);
        sb.append(", initCenterY=").append(initCenterY);
        sb.append(", initialPicVex=").append(Arrays.toString(initialPicVex));
        sb.append(", picVex=").append(Arrays.toString(picVex));
        sb.append(", picPath=").append(picPath);
        sb.append(", recordedContent='").append(text).append('\'');
        sb.append(", textSize=").append(textSize);
        sb.append(", angle=").append(angle);
        sb.append(", scale=").append(scale);
        sb.append(", flipMode=").append(flipMode);
        sb.append(", vLayout=").append(textLayout);
        sb.append('}');
        return sb.toString();
    }
}
