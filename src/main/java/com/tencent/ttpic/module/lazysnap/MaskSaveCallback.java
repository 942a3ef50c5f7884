/*
 * Finishes a save for LazySelectFieldActivity: hides progress, shows a result toast when one
 * exists for the code, records the saved path on success and frees the saved bitmap.
 */
package com.tencent.ttpic.module.lazysnap;

import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.ttpic.common.view.ExToast;
import com.tencent.ttpic.util.BitmapUtil;
import com.tencent.ttpic.util.ImageSaveCallback;
import com.tencent.ttpic.util.PathUtil;

class MaskSaveCallback
  implements ImageSaveCallback
{
  final LazySelectFieldActivity activity;
  final Bitmap bitmap;
  
  MaskSaveCallback(LazySelectFieldActivity activity, Bitmap bitmap)
  {
    this.activity = activity;
    this.bitmap = bitmap;
  }
  
  @Override
  public void onSaveStart() {}
  
  @Override
  public void onSaveComplete(String path, Uri uri, Uri resultUri, int resultCode)
  {
    this.activity.hideProgress();
    ExToast toast = PathUtil.makeResultToast(this.activity, resultCode);
    if (toast != null) {
      toast.show();
    }
    // A non-null result URI marks success; only then is the path stored and the activity notified.
    // The bitmap is recycled either way.
    if (resultUri != null)
    {
      this.activity.savedPath = path;
      this.activity.updateSaveState();
      this.activity.notifySaved(path);
    }
    BitmapUtil.recycle(this.bitmap);
    System.gc();
  }
}
