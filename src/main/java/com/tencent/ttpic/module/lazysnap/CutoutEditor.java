package com.tencent.ttpic.module.lazysnap;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.tencent.ttpic.module.editor.regionselect.FrontBackListener;
import com.tencent.ttpic.module.editor.regionselect.RegionOption;
import com.tencent.view.PreviewImage;

/**
 * The cut-out's selection as the select view drives it: strokes in image pixels mark the front
 * (kept) or the back, drawn while the finger moves and applied when it lifts.
 */
public interface CutoutEditor {

    /** The photo's colours with the selection as alpha, a copy. */
    Bitmap getMaskBitmap();

    void onSizeChanged(int width, int height);

    void addListener(FrontBackListener listener);

    void removeListener(FrontBackListener listener);

    void drawFront(RegionOption option);

    void drawBack(RegionOption option);

    void selectFront(RegionOption option);

    void selectBack(RegionOption option);

    /** Clears the selection; with apply, keeps it, and with restore as well, brings the kept one back. */
    void reset(boolean apply, boolean restore);

    PreviewImage getMaskPreview();

    PreviewImage getCutoutPreview();

    Bitmap getInvertedMask();

    void release();

    boolean canUndo();

    boolean canRedo();

    void refresh();

    void undo();

    void redo();

    int getWidth();

    int getHeight();

    Rect getMaskBounds();

    boolean isAvailable();
}
