/*
 * Runnable posted by applyMaterial when both a key and a directory are given. It loads a material
 * package onto the controller's shared handle, renders into originalBitmap, and notifies the
 * listener.
 */
package com.tencent.ttpic.module.cosmetics;

class ApplyMaterialTask
        implements Runnable
{
    final int partId;

    final String materialKey;

    final String materialDir;

    ApplyMaterialTask(CosmeticsController controller, int partId, String materialKey, String materialDir)
    {
        this.owner = controller;
        this.partId = partId;
        this.materialKey = materialKey;
        this.materialDir = materialDir;
    }

    public void run()
    {
    // Part 99 is the id getPartFolderName maps to "cosmetics_pack". In that case every part is
    // removed first and the listener resets its tab list before the pack loads.
    if (this.partId == 99)
    {
            this.owner.cosmeticsHandle.removeAll();
    if (this.owner.listener != null)
                this.owner.listener.CosmeticsRestTabList();
    }
        this.owner.loadMaterial(this.materialKey, this.materialDir);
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
