/*
 * Replaces the controller's handle with a new one bound to the current originalBitmap, then
 * applies the given face. Part settings held by the old handle are not carried over.
 */
package com.tencent.ttpic.module.cosmetics;

import com.garbelix.opencv.CosmeticsHandle;
import com.tencent.faceBeauty.FaceParam;

class ReinitHandleTask
        implements Runnable
{
    final FaceParam faceParam;

    final CosmeticsController owner;

    ReinitHandleTask(CosmeticsController controller, FaceParam faceParam)
    {
        owner = controller;
        this.faceParam = faceParam;
    }

    public void run()
    {
    if (owner.cosmeticsHandle != null)
        owner.cosmeticsHandle.release();
        owner.cosmeticsHandle = new CosmeticsHandle();
        // Binds originalBitmap, whereas the detection tasks give the handle resultBitmap.
        owner.cosmeticsHandle.setImage(owner.originalBitmap);
        owner.applyFaceParam(faceParam);
    }
}
