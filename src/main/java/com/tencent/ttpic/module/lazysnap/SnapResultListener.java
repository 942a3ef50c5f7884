/*
 * Supplies the selection mask for filter 127, which the manager recycles after use, and receives
 * each new result and preview.
 */
package com.tencent.ttpic.module.lazysnap;

import android.graphics.Bitmap;

public interface SnapResultListener {

    public Bitmap getSelectMask();

    public void onResult(Bitmap result, Bitmap preview);

}
