/*
 * Takes the bitmap loaded for the lazy-snap fragment, turns it into ARGB_8888, builds a
 * FrontBackProcessor from it and wires that processor to the fragment and its select view before
 * the panel expands and the fragment is told the mask is ready.
 */
package com.tencent.ttpic.module.lazysnap;

import android.graphics.Bitmap;

import com.garbelix.opencv.LazyPaintSelect;
import com.tencent.ttpic.common.ImageInfo;
import com.tencent.ttpic.util.BitmapUtil;
import com.tencent.ttpic.util.ImageLoadListener;

class MaskLoadCallback
  implements ImageLoadListener
{
  final LazySnapFragment fragment;
  
  MaskLoadCallback(LazySnapFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onLoaded(Bitmap bitmap, ImageInfo info, int width, int height)
  {
    // The loading indicator is hidden first, even when loading gave no bitmap.
    this.fragment.hideLoading();
    if (bitmap != null)
    {
      if (bitmap.getConfig() != Bitmap.Config.ARGB_8888)
      {
        Bitmap converted = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        // copy may return null or the same object; the original is recycled only when a different
        // bitmap came back, and a null copy leaves nothing to load.
        if (bitmap != converted) {
          BitmapUtil.recycle(bitmap);
        }
        if (converted == null) {
          return;
        }
        bitmap = converted;
      }
      LazyPaintSelect.FormatAlphaBitmap(bitmap);
      this.fragment.processor = new FrontBackProcessor(bitmap);
      // The source is recycled right after the processor is built, so the constructor is its last
      // user here.
      bitmap.recycle();
      this.fragment.processor.addListener(this.fragment);
      this.fragment.selectView.setEditor(this.fragment.processor);
      this.fragment.selectView.setCallback(this.fragment);
      this.fragment.selectView.reset();
      this.fragment.selectView.refreshLayout();
      this.fragment.selectView.setDrawing(false);
      this.fragment.updateButtons();
      this.fragment.setExpanded(true);
      this.fragment.onMaskReady();
      // Image details reach the activity only when it is a LazySelectFieldActivity.
      if ((info != null) && ((this.fragment.getActivity() instanceof LazySelectFieldActivity))) {
        ((LazySelectFieldActivity)this.fragment.getActivity()).setImageInfo(info);
      }
    }
  }
}
