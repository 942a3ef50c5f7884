/*
 * Callbacks the controller and its tasks use to report failed detection, rejected faces, several
 * faces, finished renders and tab resets. Most call sites check the listener for null first.
 */
package com.tencent.ttpic.module.cosmetics;

import android.graphics.Bitmap;

import java.util.List;

public abstract interface CosmeticsListener
{
  public abstract void CosmeticsDetectFailed();

  /**
   * Reason 1 means no points or a face too small. Reason 2 means a face too wide for the image, or
   * out of memory during detection.
   */
  public abstract void CosmeticsDetectIllegal(int reason);

  public abstract void CosmeticsMutiFaceDetect(List faces);

  public abstract void CosmeticsProcessEnd(Bitmap bitmap);

  public abstract void CosmeticsRestTab(int part, int index);

  public abstract void CosmeticsRestTabList();

  public abstract void CosmeticsUpdateNotify();
}
