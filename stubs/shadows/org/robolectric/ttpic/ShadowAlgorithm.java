/*
 * Robolectric runs these static methods in place of Algorithm's natives; calls is static and
 * nothing here resets it, so its entries carry over from one test to the next unless a test clears
 * it.
 */
package org.robolectric.ttpic;

import android.graphics.Bitmap;

import com.garbelix.face.Algorithm;
import com.garbelix.face.MRect;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native face beauty algorithms, which can't be had here: the steps leave the
 * pixels as they are and note their names in calls; the two locators fill the arrays their
 * callers read, with the eye boxes as given and each pouch as the lower half-height box under its
 * eye, with seven points across it. Natives not named here do nothing.
 */
@Implements(Algorithm.class)
public class ShadowAlgorithm {

    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static int[] nativeGetEyeLocation(int[] allPoint, Bitmap bitmap, MRect left, MRect right) {
        int[] boxes = {left.x, left.y, left.width, left.height, right.x, right.y, right.width, right.height};
        System.arraycopy(boxes, 0, allPoint, 0, boxes.length);
        return allPoint;
    }

    @Implementation
    protected static int[] nativeGetPouchMaskPointsAndRect(int[] allPoint, MRect left, MRect right) {
        MRect[] eyes = {left, right};
        for (int e = 0; e < 2; e++) {
            MRect eye = eyes[e];
            int height = Math.max(eye.height / 2, 2);
            int[] rect = {eye.x, eye.y + eye.height, eye.width, height};
            System.arraycopy(rect, 0, allPoint, e * 4, 4);
            for (int i = 0; i < 7; i++) {
                allPoint[8 + e * 14 + i * 2] = eye.width * i / 6;
                allPoint[8 + e * 14 + i * 2 + 1] = i == 0 || i == 6 ? 0 : height - 1;
            }
        }
        return allPoint;
    }

    @Implementation
    protected static void nativeSmoothSkinFull(Bitmap bitmap, double weight, int pointNum) {
        calls.add("smoothSkin");
    }

    @Implementation
    protected static void nativeSmoothSkin2(Bitmap bitmap, double darkCircle) {
        calls.add("smoothSkin");
    }

    @Implementation
    protected static void nativeRemoveMoles(Bitmap bitmap, Bitmap mask, Bitmap dst, MRect rect) {
        calls.add("removeMoles");
    }

    @Implementation
    protected static void nativeSelectMoles(Bitmap bitmap, MRect rect, double level) {
        calls.add("selectMoles");
    }

    @Implementation
    protected static void nativeLightPouch(Bitmap dst, Bitmap left, Bitmap right, MRect leftEye, MRect rightEye,
            double level, MRect a, MRect b, MRect c, MRect d, int count) {
        calls.add("lightPouch");
    }

    @Implementation
    protected static void nativeLightEye(Bitmap dst, Bitmap mask, MRect left, MRect right, double level) {
        calls.add("lightEye");
    }

    @Implementation
    protected static void nativeSlimFaceAndEnlargeEye(Bitmap bitmap, double slim, double enlarge, MRect a, MRect b,
            MRect c, int angle) {
        calls.add("slimFace");
    }

    @Implementation
    protected static void nativeSkinColorAndTone(Bitmap bitmap, double tone, double strength, MRect a, MRect b,
            MRect c, MRect d) {
        calls.add("skinColor");
    }

    @Implementation
    protected static void nativeFaceFlash(Bitmap bitmap, int type, double level) {
        calls.add("faceFlash");
    }

    @Implementation
    protected static void nativeGlobalWhiten(Bitmap bitmap, double level) {
        calls.add("whiten");
    }

    @Implementation
    protected static void nativeSetFaceFlash(byte[] curves) {
        calls.add("setFaceFlash");
    }
}
