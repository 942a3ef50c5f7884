package com.tencent.faceBeauty;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Where a detected face and its parts are in the photo: its landmarks ({x, y} each; null when
 * there are none), its rect, its eye centres and the rects of its eyes and mouth.
 */
public class FaceParam {

    public int[][] facePoints;

    public Point leftEye;

    public Point rightEye;

    public Rect faceRect;

    public Rect leftEyeRect;

    public Rect rightEyeRect;

    public Rect mouthRect;
}
