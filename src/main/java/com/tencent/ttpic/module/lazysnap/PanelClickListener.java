/*
 * Click handler that collapses the lazy-snap fragment's panel via setExpanded(false), whichever
 * view was clicked.
 */
package com.tencent.ttpic.module.lazysnap;

import android.view.View;

class PanelClickListener
  implements View.OnClickListener
{
  final LazySnapFragment fragment;
  
  PanelClickListener(LazySnapFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View view)
  {
    this.fragment.setExpanded(false);
  }
}
