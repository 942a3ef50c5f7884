/*
 * Loads an image that comes with a face already supplied. The bitmap is copied as in
 * DetectFaceTask. The supplied points are then used directly, or, when they are absent, landmark
 * detection is seeded with the supplied face rectangle and eye positions. Either way,
 * applyFaceParam makes the final size check.
 */
package com.tencent.ttpic.module.cosmetics;

import android.graphics.Bitmap;

import com.tencent.faceBeauty.FaceParam;
import com.tencent.faceBeauty.TTpicFaceDetect;

class DetectFromBitmapTask
        implements Runnable
{
    final Bitmap bitmap;

    final FaceParam faceParam;

    final CosmeticsController owner;

    DetectFromBitmapTask(CosmeticsController controller, Bitmap bitmap, FaceParam faceParam)
    {
        owner = controller;
        this.bitmap = bitmap;
        this.faceParam = faceParam;
    }

    public void run()
    {
    if (owner.cosmeticsHandle != null)
    {
            owner.resultBitmap = bitmap;
            owner.originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            owner.cosmeticsHandle.setImage(owner.resultBitmap);
    if (faceParam.facePoints != null)
    {
                // hasFace is forced true when points are present, even though applyFaceParam may
                // still reject the face by size and clear it.
                owner.hasFace = true;
                owner.applyFaceParam(faceParam);
    }
    else
    {
                TTpicFaceDetect faceDetect = new TTpicFaceDetect();
                faceDetect.setDetectFeatures(true);
                faceDetect.setDetectOutline(true);
                faceDetect.detectWithFaceInfo(owner.originalBitmap, faceParam.faceRect, faceParam.leftEye, faceParam.rightEye);
                // hasFace follows the detector, but the first face param is applied whether or not
                // detection succeeded.
                owner.hasFace = faceDetect.isDetected();
                owner.applyFaceParam(faceDetect.getFaceParam(0));
                System.gc();
    }
    }
    }
}
