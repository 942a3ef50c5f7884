/*
 * Supplies a selection as a foreground bitmap, a selection bitmap and the rectangle of the
 * selection path.
 */
package com.tencent.ttpic.module.lazysnap;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface SelectData {

    public Bitmap getForeBitmap();

    public Bitmap getSelectBitmap();

    public Rect getSelectPathRect();
}
