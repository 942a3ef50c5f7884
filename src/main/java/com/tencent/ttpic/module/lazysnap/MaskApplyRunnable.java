/*
 * Restores a saved mask into a FrontBackProcessor: reads the file at maskUrl, expecting maskWidth
 * times maskHeight bytes, places it in the given rectangle and asks the fragment's select view to
 * redraw.
 */
package com.tencent.ttpic.module.lazysnap;

import android.graphics.RectF;

import com.tencent.ttpic.logic.db.BuckleHistoryRow;

class MaskApplyRunnable
  implements Runnable
{
  final LazySnapFragment fragment;
  final BuckleHistoryRow maskInfo;
  final FrontBackProcessor processor;
  final RectF rectF;
  
  MaskApplyRunnable(LazySnapFragment fragment, BuckleHistoryRow maskInfo, FrontBackProcessor processor, RectF rectF)
  {
    this.fragment = fragment;
    this.maskInfo = maskInfo;
    this.processor = processor;
    this.rectF = rectF;
  }
  
  @Override
  public void run()
  {
    byte[] bytes = BuckleFileUtil.readFileBytes(this.maskInfo.maskUrl, this.maskInfo.maskWidth * this.maskInfo.maskHeight);
    // A null read leaves the current mask and view unchanged.
    if (bytes != null)
    {
      this.processor.setPixels(bytes, this.maskInfo.maskWidth, this.maskInfo.maskHeight, this.rectF.top, this.rectF.bottom, this.rectF.left, this.rectF.right);
      this.fragment.selectView.updateMask(false);
    }
  }
}
