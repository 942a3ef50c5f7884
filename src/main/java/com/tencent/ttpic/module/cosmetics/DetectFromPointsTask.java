/*
 * Re-detects the face on the current originalBitmap, passing two caller-given points as the eye
 * positions, and applies the first face found. hasFace follows the detector, while applyFaceParam
 * still checks the face size.
 */
package com.tencent.ttpic.module.cosmetics;

import android.graphics.Point;

import com.tencent.faceBeauty.TTpicFaceDetect;

class DetectFromPointsTask
        implements Runnable
{
    final Point firstPoint;

    final CosmeticsController owner;

    final Point secondPoint;

    DetectFromPointsTask(CosmeticsController controller, Point firstPoint, Point secondPoint)
    {
        owner = controller;
        this.firstPoint = firstPoint;
        this.secondPoint = secondPoint;
    }

    public void run()
    {
        TTpicFaceDetect faceDetect = new TTpicFaceDetect();
        faceDetect.setDetectFeatures(true);
        faceDetect.setDetectOutline(true);
        // Needs originalBitmap set by an earlier image task.
        faceDetect.detectWithEyes(owner.originalBitmap, firstPoint, secondPoint);
        owner.hasFace = faceDetect.isDetected();
        owner.applyFaceParam(faceDetect.getFaceParam(0));
        System.gc();
    }
}
