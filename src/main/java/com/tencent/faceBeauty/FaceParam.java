package com.tencent.faceBeauty;

import android.graphics.Rect;

/**
 * Where a detected face and its parts are in the photo.
 */
public class FaceParam {

    public Rect faceRect;

    public Rect leftEyeRect;

    public Rect rightEyeRect;

    public Rect mouthRect;
}
