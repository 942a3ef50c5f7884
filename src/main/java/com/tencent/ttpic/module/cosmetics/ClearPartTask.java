/*
 * Runnable behind postClearPart that clears one part's effect, re-renders into originalBitmap and
 * reports the bitmap. Both blocks check the handle because ReleaseResourcesTask sets it to null.
 */
package com.tencent.ttpic.module.cosmetics;

class ClearPartTask
  implements Runnable
{
  ClearPartTask(CosmeticsController controller, int partId) {
    this.owner = controller;
    this.partId = partId;
  }

  public void run()
  {
    if (this.owner.cosmeticsHandle != null)
      this.owner.cosmeticsHandle.clearPartEffect(this.partId);
    if (this.owner.cosmeticsHandle != null)
    {
      this.owner.cosmeticsHandle.render(this.owner.originalBitmap);
      if (this.owner.listener != null)
        this.owner.listener.CosmeticsProcessEnd(this.owner.originalBitmap);
    }
  }

  final CosmeticsController owner;

  final int partId;
}
