/*
 * Runnable behind postResetPart that resets one part's effect, re-renders into originalBitmap and
 * reports the bitmap. Both blocks check the handle because it may already be released.
 */
package com.tencent.ttpic.module.cosmetics;

class ResetPartTask
  implements Runnable
{
  ResetPartTask(CosmeticsController controller, int partId) {
    this.owner = controller;
    this.partId = partId;
  }

  public void run()
  {
    if (this.owner.cosmeticsHandle != null)
      this.owner.cosmeticsHandle.resetPartEffect(this.partId);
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
