/*
 * Runnable that saveImages posts to the UI thread to show the toast built for a failed save result
 * code; nothing is shown when no toast is returned.
 */
package com.tencent.ttpic.module.collage.model;

import android.app.Activity;

import com.tencent.ttpic.common.view.ExToast;
import com.tencent.ttpic.util.PathUtil;

class ToastRunnable implements Runnable
{
  final CollageStyle group;
  final Activity activity;
  final int toastCode;

  ToastRunnable(CollageStyle group, Activity activity, int toastCode)
  {
    this.group = group;
    this.activity = activity;
    this.toastCode = toastCode;
  }

  @Override
  public void run() {
    ExToast toast = PathUtil.makeResultToast(activity, toastCode);
    if (toast != null) {
      toast.show();
    }
  }
}
