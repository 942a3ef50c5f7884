/*
 * Runnable for applyMaterial calls that give no material. With a face present, it removes one
 * part, or every part for id 99, then renders. The listener is notified even without a face, so a
 * refresh is always reported.
 */
package com.tencent.ttpic.module.cosmetics;

class RestoreTabTask
        implements Runnable
{
    final int tabId;

    final CosmeticsController owner;

    RestoreTabTask(CosmeticsController controller, int tabId)
    {
        this.owner = controller;
        this.tabId = tabId;
    }

    public void run()
    {
    if (this.owner.hasFace)
    {
    if (this.tabId == 99)
    {
    // Here the listener resets its tab list before removeAll; ApplyMaterialTask calls removeAll
    // first.
    if (this.owner.listener != null)
                    this.owner.listener.CosmeticsRestTabList();
                this.owner.cosmeticsHandle.removeAll();
    }
            else
    {
                this.owner.cosmeticsHandle.removePart(this.tabId);
    }
            this.owner.cosmeticsHandle.render(this.owner.originalBitmap);
    }
    if (this.owner.listener != null)
    {
            this.owner.listener.CosmeticsUpdateNotify();
            this.owner.listener.CosmeticsProcessEnd(this.owner.originalBitmap);
    }
        System.gc();
    }
}
