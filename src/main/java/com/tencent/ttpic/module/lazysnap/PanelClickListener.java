package com.tencent.ttpic.module.lazysnap;

import android.view.View;

class PanelClickListener
  implements View.OnClickListener
{
  final LazySnapFragment panel;
  
  PanelClickListener(LazySnapFragment fragment)
  {
    this.panel = fragment;
  }
  
  @Override
  public void onClick(View view)
  {
    // Any click collapses the panel; it never expands it.
    this.panel.setExpanded(false);
  }
}
