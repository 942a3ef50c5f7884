package com.tencent.faceBeauty;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native face detectors, which can't be had here. A photo that is not one plain
 * colour has one face: a fixed template of 83 landmarks placed in the middle of the photo (half
 * its width, five quarters as high); a plain photo has none. Landmarks 35-41 are the left eye
 * (35 and 39 its corners, 41 and 37 its top and bottom), 45-51 the right eye (49 and 45, 51 and
 * 47), 65-80 the mouth (65 and 80 its corners, 77 and 69 its top and bottom, 73 its centre), 44
 * and 54 the sides of the face, 0-34 its outline.
 */
public abstract class FaceDetector {

    /** The template's landmarks in a face box of width 1 and height 1. */
    private static final float[][] TEMPLATE = new float[83][];

    static {
        for (int i = 0; i < TEMPLATE.length; i++) {
            double angle = 2 * Math.PI * i / 35;
            TEMPLATE[i] = i < 35 ? new float[] {0.5f + 0.5f * (float) Math.sin(angle), 0.5f - 0.5f * (float) Math.cos(angle)}
                    : new float[] {0.5f, 0.5f};
        }
        set(0.22f, 0.40f, 35, 0.27f, 0.43f, 36, 0.32f, 0.44f, 37, 0.37f, 0.43f, 38, 0.42f, 0.40f, 39, 0.37f, 0.37f, 40,
                0.32f, 0.36f, 41);
        set(0.78f, 0.40f, 45, 0.73f, 0.43f, 46, 0.68f, 0.44f, 47, 0.63f, 0.43f, 48, 0.58f, 0.40f, 49, 0.63f, 0.37f, 50,
                0.68f, 0.36f, 51);
        set(0, 0.5f, 44, 1, 0.5f, 54, 0.36f, 0.76f, 65, 0.5f, 0.83f, 69, 0.5f, 0.76f, 73, 0.5f, 0.70f, 77, 0.64f, 0.76f,
                80);
    }

    /** Where the template's eye centres are. */
    private static final float LEFT_EYE_X = 0.32f, RIGHT_EYE_X = 0.68f, EYE_Y = 0.40f, HEIGHT = 1.25f;

    public List faceParams = new ArrayList();

    private static void set(float... xyIndex) {
        for (int i = 0; i < xyIndex.length; i += 3) {
            TEMPLATE[(int) xyIndex[i + 2]] = new float[] {xyIndex[i], xyIndex[i + 1]};
        }
    }

    public void detect(Bitmap bitmap) {
        faceParams.clear();
        if (!isPlain(bitmap)) {
            float width = Math.min(bitmap.getWidth() / 2f, bitmap.getHeight() * 0.8f / HEIGHT);
            faceParams.add(place((bitmap.getWidth() - width) / 2, (bitmap.getHeight() - width * HEIGHT) / 2, width));
        }
    }

    private static boolean isPlain(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) {
            if (pixel != pixels[0]) {
                return false;
            }
        }
        return true;
    }

    /** The template in a face box at (left, top) of the width. */
    static FaceParam place(float left, float top, float width) {
        FaceParam face = new FaceParam();
        float height = width * HEIGHT;
        face.facePoints = new int[TEMPLATE.length][];
        for (int i = 0; i < TEMPLATE.length; i++) {
            face.facePoints[i] = new int[] {Math.round(left + TEMPLATE[i][0] * width), Math.round(top + TEMPLATE[i][1] * height)};
        }
        int[][] p = face.facePoints;
        face.faceRect = new Rect(Math.round(left), Math.round(top), Math.round(left + width), Math.round(top + height));
        face.leftEyeRect = new Rect(p[35][0], p[41][1], p[39][0], p[37][1]);
        face.rightEyeRect = new Rect(p[49][0], p[51][1], p[45][0], p[47][1]);
        face.mouthRect = new Rect(p[65][0], p[77][1], p[80][0], p[69][1]);
        face.leftEye = new Point(face.leftEyeRect.centerX(), face.leftEyeRect.centerY());
        face.rightEye = new Point(face.rightEyeRect.centerX(), face.rightEyeRect.centerY());
        return face;
    }

    /** The template placed with its eye centres on the two points. */
    static FaceParam placeByEyes(Point first, Point second) {
        Point left = first.x <= second.x ? first : second;
        Point right = left == first ? second : first;
        float width = (float) Math.hypot(right.x - left.x, right.y - left.y) / (RIGHT_EYE_X - LEFT_EYE_X);
        return place(left.x - LEFT_EYE_X * width, (left.y + right.y) / 2f - EYE_Y * width * HEIGHT, width);
    }

    public boolean isDetected() {
        return !faceParams.isEmpty();
    }

    public Rect getFaceRect(int index) {
        return ((FaceParam) faceParams.get(index)).faceRect;
    }

    public Point getLeftEye(int index) {
        return ((FaceParam) faceParams.get(index)).leftEye;
    }

    public Point getRightEye(int index) {
        return ((FaceParam) faceParams.get(index)).rightEye;
    }
}
