/*
 * Runnable that calls generate on a CosmeticsEditor, but only if the editor's destroyed flag is
 * still false when it runs.
 */
package com.tencent.ttpic.module.cosmetics;

class DeferredGenerateTask
  implements Runnable
{
  DeferredGenerateTask(CosmeticsEditor editor) {
    this.owner = editor;
  }

  public void run()
  {
    if (!this.owner.destroyed)
      this.owner.generate();
  }

  final CosmeticsEditor owner;
}
