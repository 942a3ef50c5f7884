/*
 * Clears the fragment's preview view by passing null, with false, to both its mask and image
 * setters.
 */
package com.tencent.ttpic.module.lazysnap;

class RefreshRunnable
  implements Runnable
{
  final LazySnapFragment fragment;
  
  RefreshRunnable(LazySnapFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void run()
  {
    this.fragment.previewView.setMask(null, false);
    this.fragment.previewView.setImage(null, false);
  }
}
