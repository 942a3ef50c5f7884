/*
 * Beautifies one bitmap in place from face and eye rectangles plus a set of level parameters,
 * using native routines for most pixel work and GL filters for smoothing. loadResources registers
 * the native masks and curves once for the process lifetime; process then runs each call. When a
 * face is given, detail processing is enabled on the device and an eye-area effect is requested,
 * the first call detects eye regions, removes moles inside a polygon between eyes and mouth, and
 * stores JPEG eye masks, a mole-mask bounding box and eye outline paths in fields. Later calls
 * reuse these until reset(). Smoothing results are cached across calls and rebuilt only when the
 * smoothing level changes. Face shape, skin tone, face flash and whitening run after that, in that
 * order.
 */
package com.tencent.faceBeauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.micro.filter.BaseFilter;
import com.micro.filter.Face360SmoothSkinFilter;
import com.micro.filter.FloatParam;
import com.micro.filter.GLSLRender;
import com.micro.filter.QImage;
import com.micro.filter.RenderTarget;
import com.micro.filter.TextureBitmapParam;
import com.garbelix.face.Algorithm;
import com.garbelix.face.MRect;
import com.tencent.util.DeviceConfig;
import com.tencent.util.LogUtil;
import com.tencent.util.StreamUtil;
import com.tencent.view.BitmapLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * FaceBeautyProcessor - Face beauty single-image processing
 *
 * Encapsulates the single-image beauty pipeline:
 *   Smoothing -> Mole removal -> Pouch lightening -> Eye lightening -> Face shape -> Skin tone -> Face flash -> Whitening
 */
public class FaceBeautyProcessor {

    // ==================== Resources and static fields ====================

    /** Flag indicating whether resources have been loaded */
    static boolean resourcesLoaded = false;

    /** Pouch masks of both eyes (JPEG) */
    public byte[] leftEyeMask;
    /**
     * Filled by parseFaceLandmarks with JPEG bytes from compressToJpeg. applyEyePouch decodes them
     * again on every call. Both stay null until landmark parsing succeeds, and process skips pouch
     * lightening while either one is null.
     */
    public byte[] rightEyeMask;

    /** Pouch mask locations (MRect format) */
    public MRect leftEyeRect;
    /**
     * Set by parseFaceLandmarks from the first eight landmark ints and passed to nativeLightPouch
     * next to the masks. Several methods have Rect parameters with the same names, so
     * applyEyePouch reaches these fields through this.
     */
    public MRect rightEyeRect;

    /** Eye brightness mask path */
    public Path leftEyePath;
    /**
     * Built by computeEyeOutlines in image coordinates and filled white by drawEyePathsBitmap.
     * process runs eye lightening only when both paths are non-null.
     */
    public Path rightEyePath;

    /** Bounds of the eye brightness paths (MRect format) */
    public MRect leftEyeContour;
    /**
     * Bounding boxes of the outline points, clamped to the image size by computeEyeOutlines, and
     * handed to nativeLightEye with the path mask.
     */
    public MRect rightEyeContour;

    /** Detected eye regions */
    public Rect leftEyeRegion;
    /**
     * Eye boxes returned by nativeGetEyeLocation on the detection call. They feed buildPouchMask,
     * getPouchMaskPointsAndRect and computeEyeOutlines.
     */
    public Rect rightEyeRegion;

    /**
     * Clamped bounding box of the mole polygon, written by buildPouchMask. Detection runs only
     * once, so selectMoles keeps using the box from that call, and it stays an empty Rect when
     * mask building fails.
     */
    public Rect maskBounds = new Rect();
    /**
     * In applySmoothing, true selects the GL filter paths and false selects the native CPU
     * smoothing calls.
     */
    public boolean useGpuFilter = true;
    /**
     * Selects the two-texture blend smoothing path instead of the single smoothed-image path.
     */
    public boolean useDualTextureSmooth = false;
    /**
     * Holds 36 ints in the layout that parseFaceLandmarks reads: two eye rects as x, y, width,
     * height (indices 0 to 7), then seven left-eye points (8 to 21) and seven right-eye points (22
     * to 35). That is 8 + 14 + 14 = 36.
     */
    public int[] faceLandmarks = new int[36];
    /**
     * Consecutive pouch-lightening frame count passed to nativeLightPouch. It restarts at 1 when
     * the smoothing level changes or when moleLevel crosses zero.
     */
    private int frameCount = 0;
    /**
     * Starts at -100 so that a first frame with moleLevel above zero counts as a crossing and sets
     * frameCount to 1.
     */
    private double lastMoleLevel = -100.0;

    // ==================== Instance fields ====================
    public QImage smoothedImage;
    /**
     * Last smoothing result for the current level. It is disposed and rebuilt when the level
     * changes, and otherwise copied back into each new bitmap.
     */
    public QImage outputImage;
    /**
     * Filtered copies for the dual-texture path. Each is built once from the first bitmap smoothed
     * that way and kept until reset(), even when the smoothing level changes.
     */
    public Bitmap textureBitmap1 = null;
    public Bitmap textureBitmap2 = null;

    /** Set once eye detection has been attempted; later calls skip detection until reset() */
    public boolean eyeDetectDone = false;

    // Last frame's smoothing level for cache invalidation
    private double lastSmoothLevel = 0;

    // ==================== Static utility methods ====================

    /**
     * Reads a little-endian 32-bit integer at the given offset.
     */
    private static int readLittleEndianInt(byte[] data, int offset) {
        // Masking each byte with 0xff stops negative Java bytes from sign-extending into the
        // higher bits.
        int[] b = new int[4];
        for (int i = 0; i < 4; ++i) {
            b[i] = data[offset + i] & 0xff;
        }
        // Least significant byte comes first. For example, bytes 0x36 0x04 0x00 0x00 give 0x0436 =
        // 1078.
        return b[0] | (b[1] << 8) | (b[2] << 16) | (b[3] << 24);
    }

    /**
     * Draw eye mask bitmap for eye brightening effect.
     */
    private Bitmap drawEyePathsBitmap(int width, int height) {
        // The bitmap is as large as the image, so path coordinates map straight to image pixels.
        // Both paths must already be built, and process checks this before calling applyEyeLight.
        Bitmap maskBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBmp);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // Clear background to black
        canvas.drawColor(Color.argb(255, 0, 0, 0));
        // Fill eye regions with white for masking
        paint.setColor(Color.argb(0xff, 0xff, 0xff, 0xff));
        // Anti-aliased fills give the white eye shapes soft edges on the black background.
        canvas.drawPath(leftEyePath, paint);
        canvas.drawPath(rightEyePath, paint);

        return maskBmp;
    }

    /**
     * Generate the mole removal mask between eyes and mouth and update maskBounds.
     *
     * @param leftEyeRect_ Left eye region
     * @param rightEyeRect_ Right eye region
     * @param faceRect Face region
     * @param mouthRect Mouth region
     * @param img Source image
     * @return Mask bitmap of the size of the source image
     */
    private Bitmap buildPouchMask(Rect leftEyeRect_, Rect rightEyeRect_, Rect faceRect, Rect mouthRect, Bitmap img) {
        // Get eye centers and mouth center
        Point leftEyePoint = new Point(leftEyeRect_.centerX(), leftEyeRect_.centerY());
        // Eye centres are the rect centres. The eye line between them sets the roll angle used to
        // rotate every offset below.
        Point rightEyePoint = new Point(rightEyeRect_.centerX(), rightEyeRect_.centerY());
        // The mouth point sits at the horizontal centre, at top plus height / 1.8, about 56% of
        // the way down. For example, top 200 and height 36 give y = 220.
        Point mouthPoint = new Point((int) (mouthRect.left + (double) mouthRect.width() / 2),
                (int) (mouthRect.top + (double) mouthRect.height() / 1.8));

        // Compute eye connection line slope (radians)
        double seta_eye;

        // Calculate roll angle
        seta_eye = Math.atan2(1.0 * rightEyePoint.y - leftEyePoint.y, 1.0 * rightEyePoint.x - leftEyePoint.x);

        // Calculate eye midpoint
        Point midEyePoint = new Point((leftEyePoint.x + rightEyePoint.x) / 2, (leftEyePoint.y + rightEyePoint.y) / 2);
        // Calculate scaled eye distance
        int eye_distance = (int) (2.38 * Math.sqrt(1.0 * (rightEyePoint.x - leftEyePoint.x) * (rightEyePoint.x - leftEyePoint.x) + (rightEyePoint.y - leftEyePoint.y) * (rightEyePoint.y - leftEyePoint.y)));

        // Works on a face height enlarged by 1.2. Example: eyes at (100,200) and (160,200) give
        // angle 0 and eye_distance = (int)(2.38 * 60) = 142. A face height of 200 becomes 240, so
        // the offsets are 96 above and 60 below.
        int face_height = (int) (faceRect.height() * 1.2);

        int top_line_height = (int) (face_height * 0.4);
        // Moves top_line_height away from the eye midpoint, perpendicular to the eye line and
        // toward the forehead. In the example it lands at (130, 104).
        Point topLinePoint = new Point((int) (midEyePoint.x + top_line_height * Math.sin(seta_eye)), (int) (midEyePoint.y - top_line_height * Math.cos(seta_eye)));

        int bottom_line_height = (int) (face_height * 0.25);
        // Moves bottom_line_height perpendicular to the eye line, past the mouth toward the chin.
        Point bottomLinePoint = new Point((int) (mouthPoint.x - bottom_line_height * Math.sin(seta_eye)), (int) (mouthPoint.y + bottom_line_height * Math.cos(seta_eye)));

        // Calculate removal region polygon points
        Path tempTailPath = new Path();
        // Eight-sided outline of the mole area, listed clockwise from the forehead with the first
        // point repeated at the end. Each side is offset along the eye line by a fraction of
        // eye_distance, and the top uses 0.3 for x but 0.37 for y. In the angle-0 example the
        // left-top point is (87, 104) and the left-centre point is (59, 200).
        Point[] groundPoints = {
                new Point((int) (topLinePoint.x - Math.cos(seta_eye) * eye_distance * 0.3), (int) (topLinePoint.y - Math.sin(seta_eye) * eye_distance * 0.37)), // Left-top
                new Point((int) (midEyePoint.x - Math.cos(seta_eye) * eye_distance * 0.5), (int) (midEyePoint.y - Math.sin(seta_eye) * eye_distance * 0.5)),         // Left-center
                new Point((int) (mouthPoint.x - Math.cos(seta_eye) * eye_distance * 0.4), (int) (mouthPoint.y - Math.sin(seta_eye) * eye_distance * 0.4)),           // Left-bottom
                new Point((int) (bottomLinePoint.x - Math.cos(seta_eye) * eye_distance * 0.16), (int) (bottomLinePoint.y - Math.sin(seta_eye) * eye_distance * 0.16)), // Bottom-left
                new Point((int) (bottomLinePoint.x + Math.cos(seta_eye) * eye_distance * 0.16), (int) (bottomLinePoint.y + Math.sin(seta_eye) * eye_distance * 0.16)), // Bottom-right
                new Point((int) (mouthPoint.x + Math.cos(seta_eye) * eye_distance * 0.4), (int) (mouthPoint.y + Math.sin(seta_eye) * eye_distance * 0.4)),           // Right-bottom
                new Point((int) (midEyePoint.x + Math.cos(seta_eye) * eye_distance * 0.5), (int) (midEyePoint.y + Math.sin(seta_eye) * eye_distance * 0.5)),         // Right-center
                new Point((int) (topLinePoint.x + Math.cos(seta_eye) * eye_distance * 0.3), (int) (topLinePoint.y + Math.sin(seta_eye) * eye_distance * 0.37)), // Right-top
                new Point((int) (topLinePoint.x - Math.cos(seta_eye) * eye_distance * 0.3), (int) (topLinePoint.y - Math.sin(seta_eye) * eye_distance * 0.37))  // Return to left-top
        };

        // Draw polygon from points
        tempTailPath.moveTo(groundPoints[0].x, groundPoints[0].y);
        // Starting at 1 also draws the repeated closing point, so the path ends on its start
        // before close().
        for (int i = 1; i < groundPoints.length; i++) {
            tempTailPath.lineTo(groundPoints[i].x, groundPoints[i].y);
        }
        tempTailPath.close();

        // Left eye region (excluded from the mask)
        int leftEyeWidth = leftEyeRect_.width();
        // The eye cut-out is a rotated diamond, not a rectangle. Its four corners lie half the
        // width along the eye line and half the height across it.
        int leftEyeHeight = leftEyeRect_.height();
        Path leftPathTmp = new Path();
        leftPathTmp.moveTo((float) (leftEyePoint.x - Math.cos(seta_eye) * leftEyeWidth * 0.5), (float) (leftEyePoint.y - Math.sin(seta_eye) * leftEyeWidth * 0.5));
        leftPathTmp.lineTo((float) (leftEyePoint.x + Math.sin(seta_eye) * leftEyeHeight * 0.5), (float) (leftEyePoint.y - Math.cos(seta_eye) * leftEyeHeight * 0.5));
        leftPathTmp.lineTo((float) (leftEyePoint.x + Math.cos(seta_eye) * leftEyeWidth * 0.5), (float) (leftEyePoint.y + Math.sin(seta_eye) * leftEyeWidth * 0.5));
        leftPathTmp.lineTo((float) (leftEyePoint.x - Math.sin(seta_eye) * leftEyeHeight * 0.5), (float) (leftEyePoint.y + Math.cos(seta_eye) * leftEyeHeight * 0.5));
        leftPathTmp.lineTo((float) (leftEyePoint.x - Math.cos(seta_eye) * leftEyeWidth * 0.5), (float) (leftEyePoint.y - Math.sin(seta_eye) * leftEyeWidth * 0.5));
        leftPathTmp.close();

        // Right eye region (excluded from the mask, sized like the left eye)
        Path rightPathTmp = new Path();
        // Same diamond, centred on the right eye.
        rightPathTmp.moveTo((float) (rightEyePoint.x - Math.cos(seta_eye) * leftEyeWidth * 0.5), (float) (rightEyePoint.y - Math.sin(seta_eye) * leftEyeWidth * 0.5));
        rightPathTmp.lineTo((float) (rightEyePoint.x + Math.sin(seta_eye) * leftEyeHeight * 0.5), (float) (rightEyePoint.y - Math.cos(seta_eye) * leftEyeHeight * 0.5));
        rightPathTmp.lineTo((float) (rightEyePoint.x + Math.cos(seta_eye) * leftEyeWidth * 0.5), (float) (rightEyePoint.y + Math.sin(seta_eye) * leftEyeWidth * 0.5));
        rightPathTmp.lineTo((float) (rightEyePoint.x - Math.sin(seta_eye) * leftEyeHeight * 0.5), (float) (rightEyePoint.y + Math.cos(seta_eye) * leftEyeHeight * 0.5));
        rightPathTmp.lineTo((float) (rightEyePoint.x - Math.cos(seta_eye) * leftEyeWidth * 0.5), (float) (rightEyePoint.y - Math.sin(seta_eye) * leftEyeWidth * 0.5));
        rightPathTmp.close();

        // Mouth region (excluded from the mask)
        int mouthWidth = mouthRect.width();
        // Mouth cut-out built the same way from the mouth rect's size, around the shifted mouth
        // point.
        int mouthHeight = mouthRect.height();
        Path mouthPathTmp = new Path();
        mouthPathTmp.moveTo((float) (mouthPoint.x - Math.cos(seta_eye) * mouthWidth * 0.5), (float) (mouthPoint.y - Math.sin(seta_eye) * mouthWidth * 0.5));
        mouthPathTmp.lineTo((float) (mouthPoint.x + Math.sin(seta_eye) * mouthHeight * 0.5), (float) (mouthPoint.y - Math.cos(seta_eye) * mouthHeight * 0.5));
        mouthPathTmp.lineTo((float) (mouthPoint.x + Math.cos(seta_eye) * mouthWidth * 0.5), (float) (mouthPoint.y + Math.sin(seta_eye) * mouthWidth * 0.5));
        mouthPathTmp.lineTo((float) (mouthPoint.x - Math.sin(seta_eye) * mouthHeight * 0.5), (float) (mouthPoint.y + Math.cos(seta_eye) * mouthHeight * 0.5));
        mouthPathTmp.lineTo((float) (mouthPoint.x - Math.cos(seta_eye) * mouthWidth * 0.5), (float) (mouthPoint.y - Math.sin(seta_eye) * mouthWidth * 0.5));
        mouthPathTmp.close();

        // Region between eyes and mouth, closer to the mouth (excluded from the mask)
        Path extendTailPath = new Path();
        // A point roughly two thirds of the way from the eye midpoint toward the mouth. Example:
        // midpoint (130,200) and mouth (130,320) give y = (int)(66 + 211.2) = 277.
        Point extendTailPoint = new Point((int) (0.33 * midEyePoint.x + 0.66 * mouthPoint.x), (int) (0.33 * midEyePoint.y + 0.66 * mouthPoint.y));
        // Both points sit 0.3 mouth heights above and below that point, perpendicular to the eye
        // line.
        Point extendTailPoint1 = new Point((int) (extendTailPoint.x + Math.sin(seta_eye) * mouthHeight * 0.3), (int) (extendTailPoint.y - Math.cos(seta_eye) * mouthHeight * 0.3));
        Point extendTailPoint2 = new Point((int) (extendTailPoint.x - Math.sin(seta_eye) * mouthHeight * 0.3), (int) (extendTailPoint.y + Math.cos(seta_eye) * mouthHeight * 0.3));

        // Calculate the excluded region polygon points
        extendTailPath.moveTo((int) (extendTailPoint1.x - Math.cos(seta_eye) * mouthWidth * 0.3), (int) (extendTailPoint1.y - Math.sin(seta_eye) * mouthWidth * 0.3));
        // Four corners 0.3 mouth widths along the eye line on each side, giving a rotated box
        // about 0.6 mouth widths by 0.6 mouth heights.
        extendTailPath.lineTo((int) (extendTailPoint2.x - Math.cos(seta_eye) * mouthWidth * 0.3), (int) (extendTailPoint2.y - Math.sin(seta_eye) * mouthWidth * 0.3));
        extendTailPath.lineTo((int) (extendTailPoint2.x + Math.cos(seta_eye) * mouthWidth * 0.3), (int) (extendTailPoint2.y + Math.sin(seta_eye) * mouthWidth * 0.3));
        extendTailPath.lineTo((int) (extendTailPoint1.x + Math.cos(seta_eye) * mouthWidth * 0.3), (int) (extendTailPoint1.y + Math.sin(seta_eye) * mouthWidth * 0.3));
        extendTailPath.lineTo((int) (extendTailPoint1.x - Math.cos(seta_eye) * mouthWidth * 0.3), (int) (extendTailPoint1.y - Math.sin(seta_eye) * mouthWidth * 0.3));
        extendTailPath.close();

        // Generate removal mask image
        Bitmap mask = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cs = new Canvas(mask);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Starts all black, so pixels outside the polygon are excluded.
        cs.drawColor(Color.argb(255, 0, 0, 0)); // First fill with black
        paint.setColor(Color.argb(255, 255, 255, 255)); // Then fill with white

        // White polygon first. The black cut-outs below must come after it so that they erase
        // parts of it.
        cs.drawPath(tempTailPath, paint);
        // Exclude eyes, mouth, and the region above the mouth
        paint.setColor(Color.argb(255, 0, 0, 0));
        // Eyes, mouth and the strip above the mouth are painted black over the white area, which
        // keeps them out of mole removal.
        cs.drawPath(leftPathTmp, paint);
        cs.drawPath(rightPathTmp, paint);
        cs.drawPath(mouthPathTmp, paint);
        cs.drawPath(extendTailPath, paint);

        // Only the outer polygon sets the box, because the black cut-outs lie inside it.
        maskBounds = boundingRect(groundPoints);

        // Clamping keeps the box inside the image for the native calls that take it as a region.
        if (maskBounds.left < 0) maskBounds.left = 0;
        if (maskBounds.top < 0) maskBounds.top = 0;
        if (maskBounds.right > img.getWidth()) maskBounds.right = img.getWidth();
        if (maskBounds.bottom > img.getHeight()) maskBounds.bottom = img.getHeight();

        return mask;
    }

    /**
     * Fills a rect-sized bitmap black, then fills a white polygon through the first seven points.
     * parseFaceLandmarks passes exactly seven per eye, and close() joins the last point to the
     * first.
     */
    private static Bitmap createPolygonMask(Rect rect, Point[] p) {
        Bitmap mediumBmp = Bitmap.createBitmap(rect.width(), rect.height(),
                Bitmap.Config.ARGB_8888);
        Canvas cs = new Canvas(mediumBmp);
        Paint paint = new Paint();

        paint.setColor(Color.argb(255, 0, 0, 0));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        cs.drawRect(rect, paint);

        paint.setColor(Color.argb(255, 255, 255, 255));

        Path path = new Path();
        // Point coordinates are used as given, with no shift by rect.left or rect.top.
        path.moveTo(p[0].x, p[0].y);
        for (int i = 1; i < 7; i++) {
            path.lineTo(p[i].x, p[i].y);
        }
        path.close();

        cs.drawPath(path, paint);
        return mediumBmp;
    }

    /**
     * Decode image data to an ARGB_8888 bitmap; returns null for null data.
     */
    private Bitmap decodeArgbBitmap(byte[] data) {
        // Returns null for null data, and also when BitmapFactory cannot decode the bytes.
        if (data == null) return null;
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bmp != null && bmp.getConfig() != Bitmap.Config.ARGB_8888) {
            // A mutable ARGB_8888 copy replaces any other config, and the original is recycled at
            // once to free its pixels.
            Bitmap converted = bmp.copy(Bitmap.Config.ARGB_8888, true);
            bmp.recycle();
            return converted;
        }
        return bmp;
    }

    /**
     * Single pass for the min and max x and y. The else-if is enough because left never exceeds
     * right, so a point cannot be both below left and above right. Example: points (87,104),
     * (59,200), (173,200) give Rect(59,104,173,200).
     */
    private static Rect boundingRect(Point[] u) {
        int right = u[0].x, left = u[0].x, top = u[0].y, bottom = u[0].y;
        for (int i = 1; i < u.length; i++) {
            if (u[i].x < left)
                left = u[i].x;
            else if (u[i].x > right)
                right = u[i].x;

            if (u[i].y < top)
                top = u[i].y;
            else if (u[i].y > bottom)
                bottom = u[i].y;
        }
        return new Rect(left, top, right, bottom);
    }

    /**
     * Rect to MRect conversion.
     */
    static MRect toMRect(Rect r) {
        // Converts edges to origin plus size. For example, Rect(10,20,50,80) becomes
        // MRect(10,20,40,60).
        return new MRect(r.left, r.top, r.width(), r.height());
    }

    /**
     * Load all native resources (masks + curve data).
     * Only the first call loads; later calls do nothing.
     *
     * @param context Android Context
     */
    public static void loadResources(Context context) {
        // The flag is set before any loading. A load that throws below still leaves it set, so
        // later calls return at once without trying again.
        if (!resourcesLoaded) {
            resourcesLoaded = true;
            // Each integer is a native mask slot id. Every JPEG asset is reduced to one byte per
            // pixel by loadMaskFromAsset.
            loadMaskFromAsset(context, "face/face_mask.jpg", 0);
            loadMaskFromAsset(context, "face/single_eye_mask_2.jpg", 1);
            loadMaskFromAsset(context, "face/mouse_mask.jpg", 2);
            // Raw assets carry no header, so the caller gives their size. The 1v curve swaps the
            // dimensions to 199 by 127.
            loadRawMask(context, "face/distort_curve_n.raw", 3, 127, 199);
            loadMaskFile(context, "face/enlarge_eye_tmpl_n.bmp", 4);
            loadSkinPerfectMask(context, "face/perfectskin.png");
            loadRawMask(context, "face/distort_curvex_1h.raw", 6, 127, 199);
            loadRawMask(context, "face/distort_curvex_1v.raw", 7, 199, 127);
            loadRawMask(context, "face/distort_curvex_3.raw", 8, 127, 199);
            loadFaceFlashCurves(context);
        }
    }

    /**
     * Hands the bitmap to the native side only when it is ARGB_8888. It is recycled in either
     * case.
     */
    private static void loadSkinPerfectMask(Context context, String filePath) {
        Bitmap maskBmp = BitmapLoader.loadBitmap(filePath, Bitmap.Config.ARGB_8888);
        LogUtil.log("bitmap.getConfig() = ", "" + maskBmp.getConfig());
        if (maskBmp.getConfig() == Bitmap.Config.ARGB_8888) {
            Algorithm.nativeSetPerfectSkinMask(maskBmp);
        }
        maskBmp.recycle();
    }

    /**
     * Reads a BMP asset as an 8-bit mask: it takes the pixel offset, width and height from the
     * header, then reads width * height bytes starting at that offset.
     */
    private static void loadMaskFile(Context context, String filePath, int maskType) {
        byte[] rawmask = null;
        int width = -1;
        int height = -1;
        byte[] fileData = null;

        try {
            InputStream rawio = BitmapLoader.openAsset(filePath);
            fileData = StreamUtil.readAll(rawio);
            StreamUtil.close(rawio);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
        }
        // A failed read leaves fileData null, and no mask is registered.
        if (fileData == null) {
            return;
        }

        try {
            // BMP header: pixel data offset at 10, width at 18, height at 22
            byte[] header = new byte[26];
            InputStream is = new ByteArrayInputStream(fileData);
            // If the data is shorter than 26 bytes, rawmask stays null and the width and height
            // stay -1, yet nativeSetMask is still called with them.
            if (is.read(header) == header.length) {
                int offset = readLittleEndianInt(header, 10);
                width = readLittleEndianInt(header, 18);
                height = readLittleEndianInt(header, 22);
                // One byte per pixel, in file row order. For example, 100 by 50 needs 5000 bytes.
                rawmask = new byte[width * height];

                // The 26 header bytes are already consumed. An offset of 1078 therefore skips 1052
                // more bytes to reach the pixel data.
                is.skip(offset - header.length);
                is.read(rawmask);
            }
            StreamUtil.close(is);
            Algorithm.nativeSetMask(rawmask, width, height, maskType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadRawMask(Context context, String filePath, int maskType, int width, int height) {
        try {
            // Reads one width * height block. Any exception is dropped and the slot is not set.
            InputStream is = BitmapLoader.openAsset(filePath);
            byte[] buffer = new byte[width * height];
            is.read(buffer);
            StreamUtil.close(is);
            Algorithm.nativeSetMask(buffer, width, height, maskType);
        } catch (Exception ioe) {
        }
    }

    // ==================== Instance processing methods ====================

    /**
     * Eye brightening.
     */
    private void applyEyeLight(Bitmap img, double level) {
        // The path mask is rebuilt from the current paths on each call and recycled once the
        // native call returns.
        Bitmap pathMask = drawEyePathsBitmap(img.getWidth(), img.getHeight());
        Algorithm.nativeLightEye(img, pathMask, leftEyeContour, rightEyeContour, level);
        pathMask.recycle();
    }

    /**
     * Simple mole removal.
     */
    private static void removeMoles(Bitmap img, Bitmap contrastSrc, Bitmap mask, Rect maskBounds) {
        // The mask and contrast source are full-image bitmaps. maskBounds limits the work to the
        // polygon's box.
        Algorithm.nativeRemoveMoles(img, contrastSrc, mask, toMRect(maskBounds));
    }

    /** Mole selection. */
    private static void selectMoles(Bitmap img, Rect maskBounds, double level) {
        // Uses the maskBounds stored at detection time, since detection does not rerun until
        // reset().
        Algorithm.nativeSelectMoles(img, toMRect(maskBounds), level);
    }

    /** Skin color and tone enhancement. */
    private static void applySkinColorAndTone(Bitmap img, Rect faceRect, Rect leftEyeRect, Rect rightEyeRect, Rect mouthRect, BeautyParams params) {
        // Converts the four face rects to MRect so the native call can apply colour and tone
        // around the eyes and mouth.
        MRect faceMRect = toMRect(faceRect);
        MRect leftEyeMRect = toMRect(leftEyeRect);
        MRect rightEyeMRect = toMRect(rightEyeRect);
        MRect mouthRectM = toMRect(mouthRect);
        Algorithm.nativeSkinColorAndTone(img, params.skinColorLevel, params.skinToneLevel, faceMRect, leftEyeMRect, rightEyeMRect, mouthRectM);
    }

    /** Slim face and eye enlargement. */
    private static void applySlimFaceAndEnlargeEye(Bitmap img, Rect faceRect, Rect leftEyeRect, Rect rightEyeRect, BeautyParams params) {
        // Skips the native call unless at least one of the two levels is positive.
        if (params.slimFaceLevel > 0.0 || params.enlargeEyeLevel > 0.0) {
            MRect faceMRect = toMRect(faceRect);
            MRect leftEyeMRect = toMRect(leftEyeRect);
            MRect rightEyeMRect = toMRect(rightEyeRect);
            Algorithm.nativeSlimFaceAndEnlargeEye(img, params.slimFaceLevel, params.enlargeEyeLevel, faceMRect, leftEyeMRect, rightEyeMRect, params.slimFaceMode);
        }
    }

    /** Face flash. */
    private static void applyFaceFlash(Bitmap img, BeautyParams params) {
        if (params.faceFlashLevel > 0.0) {
            // The second argument is a fixed 1 passed with the level.
            Algorithm.nativeFaceFlash(img, 1, params.faceFlashLevel);
        }
    }

    /**
     * Apply smoothing to the image and update smoothedImage/outputImage.
     * Chooses between the dual-texture and single-texture paths, each on GPU or CPU.
     */
    private void applySmoothing(Bitmap img, BeautyParams params, double smoothValue, boolean sameLevel) {
        // Auto contrast runs only when whitening, flash, smoothing or moles is requested. Even
        // then it runs only if smoothing is off or is about to be recomputed (the level changed,
        // or no cached output exists yet). It modifies img before any texture is built from it.
        if (params.autoContrast && !hasNoEffects(params)) {
            // Skips auto contrast when positive smoothing is about to be served from the cache,
            // because the cached output would overwrite img anyway.
            if (params.smoothLevel == 0.0 || !sameLevel || outputImage == null) {
                Algorithm.nativeAutoContrast(img, 2e-3f);
            }
        }
        // With smoothing at 0 nothing below runs, and outputImage keeps any earlier result for
        // when smoothing comes back at the same level.
        if (params.smoothLevel > 0.0) {
            // Rebuilds only on a level change or when no cached output exists. Otherwise the
            // cached result is copied back into img at the end.
            if (!sameLevel || outputImage == null) {
                // Dispose of the previously cached output image
                if (outputImage != null) {
                    // Disposes the old QImage before it is replaced, because the new result is
                    // assigned to the same field.
                    outputImage.Dispose();
                }
                if (useDualTextureSmooth) {
                    // Dual-texture GPU path: build two filtered textures, then blend them with the input
                    if (useGpuFilter) {
                        // Step 1: texture for inputImageTexture3
                        if (textureBitmap1 == null) {
                            // Built once from the first bitmap that reaches this path. The copy is
                            // immutable, and only the blend below uses the level.
                            BaseFilter orignal = Face360SmoothSkinFilter.createTexture3Filter();
                            RenderTarget basicTarget = new RenderTarget();
                            textureBitmap1 = img.copy(Bitmap.Config.ARGB_8888, false);
                            QImage image = QImage.BindBitmap(textureBitmap1);
                            orignal.ApplyGLSLFilter(false, image.getWidth(), image.getHeight());
                            orignal.RendProcessImage(image, basicTarget);
                            orignal.ClearGLSL();
                            image.UnBindBitmap(textureBitmap1);
                            basicTarget.release();
                        }

                        // Step 2: texture for inputImageTexture2
                        if (textureBitmap2 == null) {
                            // Second texture, filtered by its own shader and also built only once.
                            BaseFilter orignal = Face360SmoothSkinFilter.createTexture2Filter();
                            RenderTarget basicTarget = new RenderTarget();
                            textureBitmap2 = img.copy(Bitmap.Config.ARGB_8888, false);
                            QImage image = QImage.BindBitmap(textureBitmap2);
                            orignal.ApplyGLSLFilter(false, image.getWidth(), image.getHeight());
                            orignal.RendProcessImage(image, basicTarget);
                            orignal.ClearGLSL();
                            image.UnBindBitmap(textureBitmap2);
                            basicTarget.release();
                        }

                        // Step 3: blend both textures with the input image
                        outputImage = QImage.Bitmap2QImage(img);
                        BaseFilter finalBlend = new BaseFilter(GLSLRender.FILTER_SMOOTH_SKIN_BLEND);

                        finalBlend.addParam(new TextureBitmapParam("inputImageTexture2", textureBitmap2, GLES20.GL_TEXTURE2, false));
                        finalBlend.addParam(new TextureBitmapParam("inputImageTexture3", textureBitmap1, GLES20.GL_TEXTURE3, false));
                        // The smoothing level goes to the shader as the float uniform magnify.
                        finalBlend.addParam(new FloatParam("magnify", (float) params.smoothLevel));
                        RenderTarget finalRenderTarget = new RenderTarget();
                        finalBlend.ApplyGLSLFilter(false, outputImage.getWidth(), outputImage.getHeight());
                        finalBlend.RendProcessImage(outputImage, finalRenderTarget);
                        finalBlend.ClearGLSL();
                        finalRenderTarget.release();
                    } else {
                        // CPU dual-texture path
                        Algorithm.nativeSmoothSkin2(img, params.smoothLevel);
                        outputImage = QImage.Bitmap2QImage(img);
                    }
                } else {
                    if (useGpuFilter) {
                        // The base smoothed image is built only once, with the smoothValue of that
                        // first call. Later level changes only rerun the blend below.
                        if (smoothedImage == null) {
                            BaseFilter orignal = Face360SmoothSkinFilter.createSmoothFilter(smoothValue);
                            RenderTarget basicTarget = new RenderTarget();
                            smoothedImage = QImage.Bitmap2QImage(img);
                            // The filter either renders with GL or runs its CPU ApplyFilter,
                            // depending on isGPUProcess.
                            if (orignal.isGPUProcess()) {
                                orignal.ApplyGLSLFilter(false, smoothedImage.getWidth(), smoothedImage.getHeight());
                                orignal.RendProcessImage(smoothedImage, basicTarget);
                                orignal.ClearGLSL();
                            } else {
                                orignal.ApplyFilter(smoothedImage);
                            }
                            basicTarget.release();
                        }

                        // Works on a copy so the cached base stays unchanged. The blend filter
                        // takes the level and the current img.
                        outputImage = smoothedImage.CreateImageFromQImage();
                        BaseFilter finalReducePinkFilter = Face360SmoothSkinFilter.createBlendFilter((float) params.smoothLevel, img);
                        RenderTarget finalRenderTarget = new RenderTarget();
                        if (finalReducePinkFilter.isGPUProcess()) {
                            finalReducePinkFilter.ApplyGLSLFilter(false, outputImage.getWidth(), outputImage.getHeight());
                            finalReducePinkFilter.RendProcessImage(outputImage, finalRenderTarget);
                            finalReducePinkFilter.ClearGLSL();
                        } else {
                            finalReducePinkFilter.ApplyFilter(outputImage);
                        }
                        finalRenderTarget.release();
                    } else {
                        // CPU full Bitmap path
                        Algorithm.nativeSmoothSkinFull(img, params.smoothLevel, (int) smoothValue);
                        outputImage = QImage.Bitmap2QImage(img);
                    }
                }
            }

            // Copy the cached result back into the bitmap
            if (outputImage != null) {
                // Overwrites img with the cached or new result, which replaces any earlier
                // in-place edits to img from this call.
                outputImage.ToBitmap(img);
            }
        }
    }

    /**
     * Decodes both stored JPEG masks, then calls nativeLightPouch with the mask positions from the
     * fields and the detected rects from the parameters.
     */
    private void applyEyePouch(Bitmap img, int[] landmarks, double pouchStrength, Rect faceRect, Rect leftEyeRect, Rect rightEyeRect, Rect mouthRect, int frameCount) {
        // Decode the JPEG pouch masks
        Bitmap leftMaskBmp = decodeArgbBitmap(leftEyeMask);
        Bitmap rightMaskBmp = decodeArgbBitmap(rightEyeMask);
        // Rect to MRect conversion
        MRect faceMRect = toMRect(faceRect);
        MRect leftEyeMRect = toMRect(leftEyeRect);
        MRect rightEyeMRect = toMRect(rightEyeRect);
        MRect mouthRectM = toMRect(mouthRect);
        // this.leftEyeRect and this.rightEyeRect are the MRect mask positions, while the converted
        // parameters describe the current face.
        Algorithm.nativeLightPouch(img, leftMaskBmp, rightMaskBmp, this.leftEyeRect, this.rightEyeRect, pouchStrength, faceMRect, leftEyeMRect, rightEyeMRect, mouthRectM, frameCount);
        leftMaskBmp.recycle();
        rightMaskBmp.recycle();
    }

    /**
     * Builds a closed nine-point outline for each eye from its rect and the roll angle, and stores
     * the paths and their clamped bounding boxes in fields.
     */
    private void computeEyeOutlines(Rect leftEyeRect, Rect rightEyeRect, int width, int height) {
        // Calculate left eye center coordinates
        Point leftEyePoint = new Point((int) (leftEyeRect.left + leftEyeRect.width() / 2.0), (int) (leftEyeRect.top + leftEyeRect.height() / 2.0));

        // Calculate right eye center coordinates
        Point rightEyePoint = new Point((int) (rightEyeRect.left + rightEyeRect.width() / 2.0f), (int) (rightEyeRect.top + rightEyeRect.height() / 2.0));

        // Eye size (taken from the left eye) and roll angle
        int eyeWidth = leftEyeRect.width();
        int eyeHeight = leftEyeRect.height();
        // The roll angle comes from the slope between the two eye centres, via atan2.
        double seta_eye = Math.atan2(1.0 * rightEyePoint.y - leftEyePoint.y, 1.0 * rightEyePoint.x - leftEyePoint.x);

        leftEyePath = new Path();
        Point[] leftPoints = new Point[9];

        // Calculate left-top point
        leftPoints[0] = new Point((int) (leftEyePoint.x - Math.cos(seta_eye) * eyeWidth * 0.4), (int) (leftEyePoint.y - Math.sin(seta_eye) * eyeWidth * 0.4));

        // Calculate left-left point
        leftPoints[2] = new Point((int) (leftEyePoint.x - Math.sin(seta_eye) * eyeHeight * 0.35), (int) (leftEyePoint.y + Math.cos(seta_eye) * eyeHeight * 0.35));

        // Calculate left-bottom point
        leftPoints[4] = new Point((int) (leftEyePoint.x + Math.cos(0.20943951023931953 + seta_eye) * eyeWidth * 0.35), (int) (leftEyePoint.y + Math.sin(0.20943951023931953 + seta_eye) * eyeWidth * 0.35));

        // Calculate left-right point
        leftPoints[6] = new Point((int) (leftEyePoint.x + Math.sin(seta_eye) * eyeHeight * 0.35), (int) (leftEyePoint.y - Math.cos(seta_eye) * eyeHeight * 0.35));

        // Calculate intermediate points
        leftPoints[1] = new Point((int) (leftEyePoint.x + 1.25 * ((leftPoints[0].x + leftPoints[2].x) / 2 - leftEyePoint.x)), (int) (leftEyePoint.y + 1.25 * ((leftPoints[0].y + leftPoints[2].y) / 2 - leftEyePoint.y)));
        leftPoints[3] = new Point((int) (leftEyePoint.x + 1.0 * ((leftPoints[2].x + leftPoints[4].x) / 2 - leftEyePoint.x)), (int) (leftEyePoint.y + 1.0 * ((leftPoints[2].y + leftPoints[4].y) / 2 - leftEyePoint.y)));
        leftPoints[5] = new Point((int) (leftEyePoint.x + 1.25 * ((leftPoints[4].x + leftPoints[6].x) / 2 - leftEyePoint.x)), (int) (leftEyePoint.y + 1.25 * ((leftPoints[4].y + leftPoints[6].y) / 2 - leftEyePoint.y)));
        leftPoints[7] = new Point((int) (leftEyePoint.x + 1.3 * ((leftPoints[6].x + leftPoints[0].x) / 2 - leftEyePoint.x)), (int) (leftEyePoint.y + 1.3 * ((leftPoints[6].y + leftPoints[0].y) / 2 - leftEyePoint.y)));
        leftPoints[8] = new Point((int) (leftEyePoint.x - Math.cos(seta_eye) * eyeWidth * 0.4), (int) (leftEyePoint.y - Math.sin(seta_eye) * eyeWidth * 0.4));

        // Create left eye path
        leftEyePath.moveTo(leftPoints[0].x, leftPoints[0].y);
        for (int i = 1; i < 9; i++) {
            leftEyePath.lineTo(leftPoints[i].x, leftPoints[i].y);
        }
        leftEyePath.close();

        // Create right eye path
        rightEyePath = new Path();
        Point[] rightPoints = new Point[9];

        // Calculate right-right point
        rightPoints[0] = new Point((int) (rightEyePoint.x - Math.cos(seta_eye - 0.20943951023931953) * eyeWidth * 0.35), (int) (rightEyePoint.y - Math.sin(seta_eye - 0.20943951023931953) * eyeWidth * 0.35));

        // Calculate right-bottom point
        rightPoints[2] = new Point((int) (rightEyePoint.x - Math.sin(seta_eye) * eyeHeight * 0.35), (int) (rightEyePoint.y + Math.cos(seta_eye) * eyeHeight * 0.35));

        // Calculate right-left point
        rightPoints[4] = new Point((int) (rightEyePoint.x + Math.cos(seta_eye) * eyeWidth * 0.4), (int) (rightEyePoint.y + Math.sin(seta_eye) * eyeWidth * 0.4));

        // Calculate right-top point
        rightPoints[6] = new Point((int) (rightEyePoint.x + Math.sin(seta_eye) * eyeHeight * 0.35), (int) (rightEyePoint.y - Math.cos(seta_eye) * eyeHeight * 0.35));

        // Calculate intermediate points
        rightPoints[1] = new Point((int) (rightEyePoint.x + 1.0 * ((rightPoints[0].x + rightPoints[2].x) / 2 - rightEyePoint.x)), (int) (rightEyePoint.y + 1.0 * ((rightPoints[0].y + rightPoints[2].y) / 2 - rightEyePoint.y)));
        // The right eye's push factors are ordered differently so that they match the mirrored
        // point order.
        rightPoints[3] = new Point((int) (rightEyePoint.x + 1.25 * ((rightPoints[2].x + rightPoints[4].x) / 2 - rightEyePoint.x)), (int) (rightEyePoint.y + 1.25 * ((rightPoints[2].y + rightPoints[4].y) / 2 - rightEyePoint.y)));
        rightPoints[5] = new Point((int) (rightEyePoint.x + 1.3 * ((rightPoints[4].x + rightPoints[6].x) / 2 - rightEyePoint.x)), (int) (rightEyePoint.y + 1.3 * ((rightPoints[4].y + rightPoints[6].y) / 2 - rightEyePoint.y)));
        rightPoints[7] = new Point((int) (rightEyePoint.x + 1.25 * ((rightPoints[6].x + rightPoints[0].x) / 2 - rightEyePoint.x)), (int) (rightEyePoint.y + 1.25 * ((rightPoints[6].y + rightPoints[0].y) / 2 - rightEyePoint.y)));
        rightPoints[8] = new Point((int) (rightEyePoint.x - Math.cos(seta_eye - 0.20943951023931953) * eyeWidth * 0.35), (int) (rightEyePoint.y - Math.sin(seta_eye - 0.20943951023931953) * eyeWidth * 0.35));

        // Create right eye path
        rightEyePath.moveTo(rightPoints[0].x, rightPoints[0].y);
        for (int i = 1; i < 9; i++) {
            rightEyePath.lineTo(rightPoints[i].x, rightPoints[i].y);
        }
        rightEyePath.close();

        // Calculate bounding rectangle of left eye
        Rect leftEyeBoundingRect = boundingRect(leftPoints);
        if (leftEyeBoundingRect.left < 0) {
            leftEyeBoundingRect.left = 0;
        }

        if (leftEyeBoundingRect.top < 0) {
            leftEyeBoundingRect.top = 0;
        }

        if (leftEyeBoundingRect.right > width) {
            leftEyeBoundingRect.right = width;
        }

        if (leftEyeBoundingRect.bottom > height) {
            leftEyeBoundingRect.bottom = height;
        }

        // Converted to MRect for nativeLightEye.
        leftEyeContour = toMRect(leftEyeBoundingRect);

        // Calculate bounding rectangle of right eye
        Rect rightEyeBoundingRect = boundingRect(rightPoints);
        if (rightEyeBoundingRect.left < 0) {
            rightEyeBoundingRect.left = 0;
        }

        if (rightEyeBoundingRect.top < 0) {
            rightEyeBoundingRect.top = 0;
        }

        if (rightEyeBoundingRect.right > width) {
            rightEyeBoundingRect.right = width;
        }

        if (rightEyeBoundingRect.bottom > height) {
            rightEyeBoundingRect.bottom = height;
        }

        rightEyeContour = toMRect(rightEyeBoundingRect);

    }

    /**
     * Reads the 36-int landmark layout, builds a white-on-black polygon mask for each eye, stores
     * each as JPEG bytes, and stores the two eye rects as MRect fields.
     */
    private void parseFaceLandmarks(int[] faceData) {
        int i = 0;
        int idx = 0;
        Point[] leftEyePoints = new Point[7];
        Point[] rightEyePoints = new Point[7];

        // Left eye points start at index 8, right eye points at index 22
        Rect leftRect = new Rect();
        Rect rightRect = new Rect();
        // Indices 0 to 3 are the left rect as x, y, width, height. Indices 4 to 7 are the right
        // rect in the same form.
        int leftX = faceData[0];
        int leftY = faceData[1];
        int leftWidth = faceData[2];
        int leftHeight = faceData[3];

        // Right eye rectangle information
        int rightX = faceData[4];
        int rightY = faceData[5];
        int rightWidth = faceData[6];
        int rightHeight = faceData[7];

        leftRect.left = leftX;
        leftRect.top = leftY;
        leftRect.right = leftX + leftWidth;
        leftRect.bottom = leftY + leftHeight;
        rightRect.left = rightX;
        rightRect.top = rightY;
        rightRect.right = rightX + rightWidth;
        rightRect.bottom = rightY + rightHeight;

        // Extract left eye data
        idx = 8;
        for (i = 0; i < 7; i++) {
            leftEyePoints[i] = new Point(faceData[idx], faceData[idx + 1]);
            idx += 2;
        }

        // Extract right eye data
        for (i = 0; i < 7; i++) {
            rightEyePoints[i] = new Point(faceData[idx], faceData[idx + 1]);
            idx += 2;
        }

        // Build the left eye polygon mask and store it as JPEG
        Bitmap leftEyeBmp = createPolygonMask(leftRect, leftEyePoints);
        // Each mask bitmap is recycled once its JPEG bytes are stored.
        if (leftEyeBmp != null) {
            leftEyeMask = compressToJpeg(leftEyeBmp);
            leftEyeBmp.recycle();
        }
        // Build the right eye polygon mask and store it as JPEG
        Bitmap rightEyeBmp = createPolygonMask(rightRect, rightEyePoints);
        if (rightEyeBmp != null) {
            rightEyeMask = compressToJpeg(rightEyeBmp);
            rightEyeBmp.recycle();
        }
        // Set last, after the masks, from the same rects that sized the masks.
        leftEyeRect = toMRect(leftRect);
        rightEyeRect = toMRect(rightRect);
    }

    /**
     * Wraps the rects as MRects for nativeGetEyeLocation. process reads the result only from data,
     * as x, y, width, height for each eye.
     */
    private static void getEyeLocation(int[] data, Bitmap image, Rect leftEyeRect, Rect rightEyeRect) {
        MRect leftMRect = toMRect(leftEyeRect);
        MRect rightMRect = toMRect(rightEyeRect);
        Algorithm.nativeGetEyeLocation(data, image, leftMRect, rightMRect);
    }

    /**
     * Fills data, which process passes as faceLandmarks, with the layout that parseFaceLandmarks
     * reads.
     */
    private static void getPouchMaskPointsAndRect(int[] data, Rect leftEyeRect, Rect rightEyeRect) {
        MRect leftMRect = toMRect(leftEyeRect);
        MRect rightMRect = toMRect(rightEyeRect);
        Algorithm.nativeGetPouchMaskPointsAndRect(data, leftMRect, rightMRect);
    }

    /**
     * True only when whitening, face flash, smoothing and mole levels are all at most zero. Pouch,
     * eye light and face shape levels are not checked.
     */
    private boolean hasNoEffects(BeautyParams params) {
        return !(params.whitenLevel > 0.0) && !(params.faceFlashLevel > 0.0) && !(params.smoothLevel > 0.0) && !(params.moleLevel > 0.0);
    }

    /**
     * Encodes at JPEG quality 100 into memory. A failed flush or close is printed, and the bytes
     * are still returned.
     */
    private byte[] compressToJpeg(Bitmap btm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        btm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * Load the face flash color curves (normal and strong).
     */
    private static void loadFaceFlashCurves(Context context) {
        // Samples 256 pixels along row 32 of each curve image, giving 256 RGB entries per curve.
        Bitmap bitmap1 = BitmapLoader.decodeBitmap("face/face_flash_normal.jpg");
        // Holds 512 RGB triples. The normal curve fills bytes 0 to 767 and the strong curve fills
        // 768 to 1535.
        byte[] raw = new byte[3 * 512];
        for (int i = 0; i < 256; i++) {
            int pixelColor = bitmap1.getPixel(i, 32);
            raw[i * 3] = (byte) (pixelColor >> 16 & 0xff);
            raw[i * 3 + 1] = (byte) (pixelColor >> 8 & 0xff);
            raw[i * 3 + 2] = (byte) (pixelColor & 0xff);
        }
        bitmap1.recycle();

        Bitmap bitmap2 = BitmapLoader.decodeBitmap("face/face_flash_strong.jpg");
        for (int i = 0; i < 256; i++) {
            int pixelColor = bitmap2.getPixel(i, 32);
            // Entries are offset by 256. For example, i = 10 writes bytes 798 to 800.
            raw[(i + 256) * 3] = (byte) (pixelColor >> 16 & 0xff);
            raw[(i + 256) * 3 + 1] = (byte) (pixelColor >> 8 & 0xff);
            raw[(i + 256) * 3 + 2] = (byte) (pixelColor & 0xff);
        }
        bitmap2.recycle();

        Algorithm.nativeSetFaceFlash(raw);
    }

    /**
     * Reduces a decoded asset to one byte per pixel in row-major order and registers it under the
     * given slot. If decoding fails, nothing is registered.
     */
    private static void loadMaskFromAsset(Context context, String path, int type) {
        Bitmap bm = null;
        try {
            bm = BitmapLoader.decodeBitmap(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bm != null) {
            byte[] maskdata = new byte[bm.getWidth() * bm.getHeight()];
            for (int y = 0; y < bm.getHeight(); y++) {
                for (int x = 0; x < bm.getWidth(); x++) {
                    // The cast keeps the lowest 8 bits of the ARGB int, which is the blue channel.
                    // For example, width 4 puts pixel (1,2) at index 9.
                    maskdata[bm.getWidth() * y + x] = (byte) bm.getPixel(x, y);
                }
            }
            Algorithm.nativeSetMask(maskdata, bm.getWidth(), bm.getHeight(), type);
            bm.recycle();
        }
    }

    // ==================== Public API ====================

    /**
     * Reset processor state: free all cached Bitmaps/QImages/landmark data
     * and clean up the native processing state. Loaded masks/curves stay loaded.
     */
    public void reset() {
        // Clearing this makes the next qualifying process call run eye detection and mole removal
        // again.
        eyeDetectDone = false;
        if (smoothedImage != null) {
            smoothedImage.Dispose();
            smoothedImage = null;
        }
        // The recycled check avoids recycling a bitmap twice. The field is nulled only when it is
        // recycled here.
        if (textureBitmap1 != null && !textureBitmap1.isRecycled()) {
            textureBitmap1.recycle();
            textureBitmap1 = null;
        }
        if (textureBitmap2 != null && !textureBitmap2.isRecycled()) {
            textureBitmap2.recycle();
            textureBitmap2 = null;
        }
        if (outputImage != null) {
            outputImage.Dispose();
            outputImage = null;
        }
        // Dropping the masks and paths makes process skip pouch and eye lightening until detection
        // fills them again.
        if (leftEyeMask != null) leftEyeMask = null;
        if (rightEyeMask != null) rightEyeMask = null;
        leftEyeRect = null;
        rightEyeRect = null;
        if (leftEyePath != null) leftEyePath = null;
        if (rightEyePath != null) rightEyePath = null;
        leftEyeContour = null;
        rightEyeContour = null;
        leftEyeRegion = null;
        rightEyeRegion = null;
        // The array is zero-filled in place and keeps its 36-int size.
        Arrays.fill(faceLandmarks, 0);
        // Returns to the first-frame state: the mole crossing sentinel, the pouch frame count and
        // the smoothing level used for cache checks.
        lastMoleLevel = -100.0;
        frameCount = 0;
        lastSmoothLevel = 0;
        // Release native-side processing state
        Algorithm.nativeCleanUp();
    }

    /**
     * Single-frame full beauty processing (modifies bitmap directly).
     *
     * @param bitmap    Input/output bitmap (modified in-place)
     * @param faceParam Face parameters (nullable; skip face-related processing if null)
     * @param params    Beauty parameters
     */
    public void process(Bitmap bitmap, FaceParam faceParam, BeautyParams params) {
        // Loads the native resources on the first call, using the context held by BitmapLoader.
        loadResources(BitmapLoader.appContext);

        // Determine whether smoothing level changed (for cache invalidation)
        boolean sameLevel = true;
        // Exact compare of doubles. Any change clears sameLevel for this call and records the new
        // level.
        if (lastSmoothLevel != params.smoothLevel) {
            lastSmoothLevel = params.smoothLevel;
            sameLevel = false;
        }

        // Without a face, only smoothing, face flash and whitening run.
        if (faceParam != null) {
            Rect facePosition = faceParam.faceRect;
            Rect leftEyePosition = faceParam.leftEyeRect;
            Rect rightEyePosition = faceParam.rightEyeRect;
            Rect mouthPosition = faceParam.mouthRect;

            // Face and eye size check
            boolean eyeSizeOk = facePosition.width() >= 30 && facePosition.height() >= 40
                    && leftEyePosition.width() >= 6
                    && rightEyePosition.width() >= 6;

            // Whether any eye-area effect is requested
            boolean pouchRemovalEnabled = params.moleLevel > 0 || params.pouchLevel > 0 || params.eyeLightLevel > 0;

            // Detail work needs a device setting that allows it, a big enough face (at least 30 by
            // 40 with eyes at least 6 wide) and a positive mole, pouch or eye light level.
            boolean useHighPerformance = !DeviceConfig.getInstance().isFaceDetailDisabled() && eyeSizeOk && pouchRemovalEnabled;

            if (useHighPerformance) {
                try {
                    // Eye detection and mole removal, run once until reset()
                    if (!eyeDetectDone) {
                        // Any exception or OutOfMemoryError in detection is printed, and the call
                        // goes on to smoothing.
                        try {
                            // Receives x, y, width and height for each eye from the native
                            // locator.
                            int[] eyePoints = new int[4 * 2];
                            getEyeLocation(eyePoints, bitmap, leftEyePosition, rightEyePosition);
                            leftEyeRegion = new Rect();
                            rightEyeRegion = new Rect();
                            leftEyeRegion.left = eyePoints[0];
                            leftEyeRegion.top = eyePoints[1];
                            leftEyeRegion.right = eyePoints[0] + eyePoints[2];
                            leftEyeRegion.bottom = eyePoints[1] + eyePoints[3];
                            rightEyeRegion.left = eyePoints[4];
                            rightEyeRegion.top = eyePoints[5];
                            rightEyeRegion.right = eyePoints[4] + eyePoints[6];
                            rightEyeRegion.bottom = eyePoints[5] + eyePoints[7];
                            try {
                                // Mole removal runs here, before smoothing, and only on the
                                // detection call.
                                Bitmap pouchMask = buildPouchMask(leftEyeRegion, rightEyeRegion, facePosition, mouthPosition, bitmap);
                                if (pouchMask != null) {
                                    // Boxes of 40 pixels or less on either side skip mole removal.
                                    if (maskBounds.width() > 40 && maskBounds.height() > 40) {
                                        Bitmap pasteContrastSrc = bitmap;

                                        // With autoContrast on, a contrast-adjusted immutable copy
                                        // is the reference, while img itself is edited.
                                        if (params.autoContrast) {
                                            // Use an auto-contrasted copy as the reference image
                                            pasteContrastSrc = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                                            Algorithm.nativeAutoContrast(pasteContrastSrc, 2e-3f);
                                        }
                                        removeMoles(bitmap, pasteContrastSrc, pouchMask, maskBounds);
                                        pouchMask.recycle();
                                        // Recycles the copy but never the caller's bitmap.
                                        if (pasteContrastSrc != bitmap) {
                                            pasteContrastSrc.recycle();
                                        }
                                    }
                                }
                            } catch (OutOfMemoryError oome) {
                                oome.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Landmarks and the JPEG masks are built only when both detected
                            // regions have positive size.
                            if (leftEyeRegion.width() > 0 && leftEyeRegion.height() > 0 && rightEyeRegion.width() > 0 && rightEyeRegion.height() > 0) {
                                getPouchMaskPointsAndRect(faceLandmarks, leftEyeRegion, rightEyeRegion);
                                parseFaceLandmarks(faceLandmarks);
                            }

                            // Runs even when the regions are empty, so the paths are built from
                            // whatever the locator returned.
                            computeEyeOutlines(leftEyeRegion, rightEyeRegion, bitmap.getWidth(), bitmap.getHeight());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (OutOfMemoryError oome) {
                            oome.printStackTrace();
                        }
                        // Set even after a failure, so detection is not tried again until reset().
                        eyeDetectDone = true;
                    }

                    // The smoothing radius grows with face width. For example, a width of 200
                    // gives 1 + 2.0 = 3.0.
                    applySmoothing(bitmap, params, 1.0 + facePosition.width() / 100.0, sameLevel);

                    // Mole selection
                    if (params.moleLevel > 0.05) {
                        // Uses the maskBounds from the detection call, which stays an empty Rect
                        // if mask building failed.
                        selectMoles(bitmap, maskBounds, params.moleLevel);
                    }

                    if (faceLandmarks != null && leftEyeMask != null && rightEyeMask != null) {
                        if (params.pouchLevel > 0) {
                            // Counts consecutive pouch frames, starting from 1 after a smoothing
                            // level change.
                            frameCount++;
                            if (!sameLevel) {
                                frameCount = 1;
                            }
                            // The count restarts at 1 when moleLevel crosses between positive and
                            // non-positive compared with the previous frame. lastMoleLevel
                            // holds the previous frame's moleLevel. Example: moleLevel 0.5 for
                            // three frames gives counts 1, 2, 3, and switching to 0 gives 1 again.
                            if (lastMoleLevel <= 0 && params.moleLevel > 0 || lastMoleLevel > 0
                                    && params.moleLevel <= 0) {
                                frameCount = 1;
                            }
                            // Updated only on frames that run pouch lightening, so the crossing
                            // check compares against the last such frame.
                            lastMoleLevel = params.moleLevel;
                            // Passes the face rects given for this call together with the mask
                            // positions stored at detection.
                            applyEyePouch(bitmap, faceLandmarks, params.pouchLevel, facePosition, leftEyePosition, rightEyePosition, mouthPosition, frameCount);
                        }
                    }

                    if (leftEyePath != null && rightEyePath != null) {
                        if (params.eyeLightLevel > 0) {
                            // Lightens inside the stored eye paths with the given level.
                            applyEyeLight(bitmap, params.eyeLightLevel);
                        }
                    }
                } catch (Exception e) {
                    // A failure here is printed and leaves the rest of the detail steps for this
                    // call unrun, but face shape and later steps still run.
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            } else {
                // Smoothing only
                applySmoothing(bitmap, params, 1.0 + facePosition.width() / 100.0, sameLevel);
            }

            // Face shape and skin tone processing
            applySlimFaceAndEnlargeEye(bitmap, facePosition, leftEyePosition, rightEyePosition, params);
            // Skin colour and tone run when the flag is on, or whenever whitening is requested.
            if (params.skinColorEnabled || params.whitenLevel > 0.0) {
                applySkinColorAndTone(bitmap, facePosition, leftEyePosition, rightEyePosition, mouthPosition, params);
            }
        } else {
            // Without a face, the radius comes from 0.7 of the bitmap width. For example, 1000
            // pixels gives 1 + 7.0 = 8.0.
            applySmoothing(bitmap, params, 1.0 + bitmap.getWidth() * 0.7 / 100.0, sameLevel);
        }

        // Face flash
        if (params.faceFlashLevel > 0.0) {
            // Face flash uses the curves registered by loadFaceFlashCurves.
            applyFaceFlash(bitmap, params);
        }

        // Whitening
        if (params.whitenLevel > 0) {
            // Global whitening runs last over the whole bitmap, after every face-specific step.
            Algorithm.nativeGlobalWhiten(bitmap, params.whitenLevel);
        }

        // Calls the native library's timing printout after every run.
        Algorithm.nativePrintTime();
    }
}
