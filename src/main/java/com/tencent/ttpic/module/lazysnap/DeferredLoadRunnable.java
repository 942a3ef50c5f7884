/*
 * Deferred step for a LazySnapFragment: with reload set it loads the fragment's pending source
 * again, otherwise it only hides the loading indicator.
 */
package com.tencent.ttpic.module.lazysnap;

class DeferredLoadRunnable
  implements Runnable
{
  final LazySnapFragment fragment;
  final boolean reload;
  
  DeferredLoadRunnable(LazySnapFragment fragment, boolean reload)
  {
    this.fragment = fragment;
    this.reload = reload;
  }
  
  @Override
  public void run()
  {
    if (this.reload) {
      this.fragment.loadImage(this.fragment.pendingSource, null);
    } else {
      this.fragment.hideLoading();
    }
  }
}
