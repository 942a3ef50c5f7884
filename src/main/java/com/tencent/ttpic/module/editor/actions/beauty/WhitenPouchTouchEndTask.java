/*
 * Applies a finished whitening stroke on the photo view's task queue. It binds the mask bitmap as
 * a QImage and calls the native routine with half the brush width times the scale and the clip
 * rectangle. It then unbinds and recycles the bitmap, notifies the callback and re-renders the
 * action's image.
 */
package com.tencent.ttpic.module.editor.actions.beauty;

import android.graphics.Bitmap;

import com.micro.filter.QImage;
import com.garbelix.face.MRect;
import com.garbelix.face.ManuFaceAlgo;
import com.tencent.ttpic.util.BitmapUtil;

class WhitenPouchTouchEndTask implements Runnable {

    final WhitenPouchTouchListener listener;
    final Bitmap bitmap;
    final MRect rect;

    WhitenPouchTouchEndTask(WhitenPouchTouchListener listener, Bitmap bitmap, MRect rect) {
        this.listener = listener;
        this.bitmap = bitmap;
        this.rect = rect;
    }


    @Override
    public void run() {
        QImage mask = QImage.BindBitmap(bitmap);
        // The radius is half the brush width times the scale; brushWidth 36 at scale 2 gives 36.
        ManuFaceAlgo.nativeWhitenPouchTouchEnd(listener.action.faceHandle, mask, (int) (listener.action.brushWidth / 2 * listener.action.getScale()), rect);
        mask.UnBindBitmap(bitmap);
        // The task owns the mask bitmap that the listener created, so it is freed here, after
        // unbinding.
        BitmapUtil.recycle(bitmap);

        listener.action.renderState.setImage(listener.action.image);
        if (listener.action.callback != null) {
            listener.action.callback.onUpdate();
        }
        listener.action.applyRender(listener.action.renderState, true, true);
    }
}
