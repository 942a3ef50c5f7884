/*
 * Runnable behind refreshProcessing that redraws the current makeup into originalBitmap and passes
 * that bitmap to the listener. It does nothing once the handle has been released.
 */
package com.tencent.ttpic.module.cosmetics;

class ProcessEndTask
        implements Runnable
{

    ProcessEndTask(CosmeticsController controller)
    {
        this.owner = controller;
    }

    public void run()
    {
    if (this.owner.cosmeticsHandle != null)
    {
            this.owner.cosmeticsHandle.render(this.owner.originalBitmap);
            if (this.owner.listener != null)
                this.owner.listener.CosmeticsProcessEnd(this.owner.originalBitmap);
    }
    }

    final CosmeticsController owner;
}
