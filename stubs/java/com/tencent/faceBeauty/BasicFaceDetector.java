package com.tencent.faceBeauty;

/**
 * Stand-in for the native coarse face detector, which can't be had here: FaceDetector's template.
 */
public class BasicFaceDetector extends FaceDetector {
}
