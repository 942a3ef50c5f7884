package com.tencent.faceBeauty;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * Stand-in for the native landmark detector, which can't be had here: FaceDetector's template,
 * placed by given eyes when it is told them, else by a given face rect.
 */
public class TTpicFaceDetect extends FaceDetector {

    private boolean features;

    private boolean outline;

    public void setDetectFeatures(boolean features) {
        this.features = features;
    }

    public void setDetectOutline(boolean outline) {
        this.outline = outline;
    }

    public void detectWithFaceInfo(Bitmap bitmap, Rect face, Point leftEye, Point rightEye) {
        faceParams.clear();
        if (leftEye != null && rightEye != null) {
            faceParams.add(placeByEyes(leftEye, rightEye));
        } else if (face != null) {
            faceParams.add(place(face.left, face.top, face.width()));
        } else {
            detect(bitmap);
        }
    }

    public void detectWithEyes(Bitmap bitmap, Point first, Point second) {
        detectWithFaceInfo(bitmap, null, first, second);
    }

    /** The face found at the index; a face with no landmarks when there is none. */
    public FaceParam getFaceParam(int index) {
        return index < faceParams.size() ? (FaceParam) faceParams.get(index) : new FaceParam();
    }
}
