/*
 * Runnable posted by applyFaceParamAsync through BitmapLoader; it keeps a face parameter and later
 * passes it to the controller's applyFaceParam.
 */
package com.tencent.ttpic.module.cosmetics;

import com.tencent.faceBeauty.FaceParam;

class ApplyFaceParamTask
        implements Runnable
{

    ApplyFaceParamTask(CosmeticsController controller, FaceParam faceParam)
    {
        owner = controller;
        this.faceParam = faceParam;
    }

    public void run()
    {
        owner.applyFaceParam(faceParam);
    }

    final FaceParam faceParam;
    final CosmeticsController owner;
}
