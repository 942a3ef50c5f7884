/*
 * Loads a new image into the controller and finds its face. It keeps the passed bitmap as
 * resultBitmap and makes a mutable copy as originalBitmap, then runs the full detector. If that
 * finds nothing, it tries a basic detector whose face rectangle and eyes seed a second full
 * detection. One usable face goes to applyFaceParam, while several are handed to the listener.
 * Running out of memory queues release of all resources and reports reason 2.
 */
package com.tencent.ttpic.module.cosmetics;

import android.graphics.Bitmap;

import com.tencent.faceBeauty.BasicFaceDetector;
import com.tencent.faceBeauty.FaceDetector;
import com.tencent.faceBeauty.FaceParam;
import com.tencent.faceBeauty.TTpicFaceDetect;

import java.util.List;

class DetectFaceTask
        implements Runnable
{
    final Bitmap bitmap;

    final CosmeticsController owner;

    DetectFaceTask(CosmeticsController controller, Bitmap bitmap)
    {
        owner = controller;
        this.bitmap = bitmap;
    }

    public void run()
    {
    if (owner.cosmeticsHandle != null)
    {
            TTpicFaceDetect faceDetect = new TTpicFaceDetect();
    try
    {
                owner.resultBitmap = bitmap;
                // originalBitmap is the mutable copy that later renders draw into; detection also
                // runs on it.
                owner.originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                owner.cosmeticsHandle.setImage(owner.resultBitmap);
                faceDetect.setDetectFeatures(true);
                faceDetect.setDetectOutline(true);
                faceDetect.detect(owner.originalBitmap);
                owner.hasFace = faceDetect.isDetected();
    if (!owner.hasFace)
                {
                    // fall back to a second detector to locate the face and eyes
                    FaceDetector basicDetector = new BasicFaceDetector();
                    basicDetector.detect(owner.originalBitmap);
                    // Only when this detector also fails is the listener told detection failed,
                    // and no face is applied then.
                    owner.hasFace = basicDetector.isDetected();
    if (!owner.hasFace)
                    {
    if (owner.listener != null)
                            owner.listener.CosmeticsDetectFailed();
    }
                else
    {
                        // The basic detector's first face rectangle and eyes guide landmark
                        // detection, and the first resulting face is applied.
                        faceDetect.detectWithFaceInfo(owner.originalBitmap, basicDetector.getFaceRect(0), basicDetector.getLeftEye(0), basicDetector.getRightEye(0));
                        owner.applyFaceParam(faceDetect.getFaceParam(0));
    }
    }
                else
    {
                    // Filtering keeps the first face, so the list is never empty here.
                    List list = owner.filterValidFaces(faceDetect.faceParams);
    if (list != null)
                    {
    if (list.size() > 1)
    {
                            // With more than one face left, nothing is applied here; the choice is
                            // left to the listener.
                            owner.listener.CosmeticsMutiFaceDetect(list);
    }
                else
    {
                            owner.applyFaceParam((FaceParam)list.get(0));
    }
    }
    }
    }
            catch (OutOfMemoryError outOfMemoryError)
    {
                outOfMemoryError.printStackTrace();
                // releaseResources only posts a task, so the cleanup happens later, not within
                // this catch.
                owner.releaseResources();
    if (owner.listener != null)
                    owner.listener.CosmeticsDetectIllegal(2);
    }
    finally
    {
                // Runs on every path, including after the out-of-memory case.
                System.gc();
    }
    }
    }
}
