package com.tencent.ttpic.module.cosmetics;

class ApplyMaterialTask
        implements Runnable
{
    final int partId;

    final String materialDir;

    final String materialKey;

    /**
     * Names are crossed relative to applyMaterial. materialDir holds the caller's key and becomes
     * loadMaterial's id. materialKey holds the caller's dir and becomes the cache and folder key.
     */
    ApplyMaterialTask(CosmeticsController controller, int partId, String s, String s1)
    {
        this.owner = controller;
        this.partId = partId;
        this.materialDir = s;
        this.materialKey = s1;
    }

    public void run()
    {
    // Pack 99 clears every part and resets the tab list before loading.
    if (this.partId == 99)
    {
            this.owner.cosmeticsHandle.removeAll();
    if (this.owner.listener != null)
                this.owner.listener.CosmeticsRestTabList();
    }
        this.owner.loadMaterial(this.materialDir, this.materialKey);
        this.owner.cosmeticsHandle.render(this.owner.originalBitmap);
    if (this.owner.listener != null)
    {
            this.owner.listener.CosmeticsUpdateNotify();
            this.owner.listener.CosmeticsProcessEnd(this.owner.originalBitmap);
    }
        System.gc();
    }

    final CosmeticsController owner;
}
