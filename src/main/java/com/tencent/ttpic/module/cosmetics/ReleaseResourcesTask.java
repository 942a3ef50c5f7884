/*
 * Frees the native handle and recycles both bitmaps, nulling each field. Tasks that check the
 * handle then do nothing.
 */
package com.tencent.ttpic.module.cosmetics;

import com.tencent.ttpic.util.BitmapUtil;

class ReleaseResourcesTask
        implements Runnable
{
    final CosmeticsController owner;

    ReleaseResourcesTask(CosmeticsController controller)
    {
        owner = controller;
    }

    public void run()
    {
    if (owner.cosmeticsHandle != null)
    {
            owner.cosmeticsHandle.release();
            // Setting the field to null is what lets later tasks see that the handle was released.
            owner.cosmeticsHandle = null;
    }
        BitmapUtil.recycle(owner.originalBitmap);
        owner.originalBitmap = null;
        BitmapUtil.recycle(owner.resultBitmap);
        owner.resultBitmap = null;
    }
}
