/*
 * Finishes a light-eye brush stroke on the photo view's task queue. It binds the stroke's mask
 * bitmap as a QImage and passes it to the native light-eye routine with half the brush width times
 * the scale and the clip rectangle. It then releases the bitmap and re-renders the panel's image.
 */
package com.tencent.ttpic.module.editor.actions.beauty;

import android.graphics.Bitmap;

import com.micro.filter.QImage;
import com.garbelix.face.MRect;
import com.garbelix.face.ManuFaceAlgo;
import com.tencent.ttpic.util.BitmapUtil;

class LightEyeTouchEndTask implements Runnable {

    final LightEyeTouchListener listener;
    final Bitmap bitmap;
    final MRect rect;

    LightEyeTouchEndTask(LightEyeTouchListener listener, Bitmap bitmap, MRect rect) {
        this.listener = listener;
        this.bitmap = bitmap;
        this.rect = rect;
    }


    @Override
    public void run() {
        QImage mask = QImage.BindBitmap(bitmap);
        ManuFaceAlgo.nativeLightEyeTouchEnd(listener.panel.faceHandle, mask, (int) (listener.panel.brushWidth / 2 * listener.panel.getScale()), rect);
        // The task owns the mask bitmap that LightEyeTouchListener created, so it is unbound from
        // the QImage first and then recycled here.
        mask.UnBindBitmap(bitmap);
        BitmapUtil.recycle(bitmap);

        // The render state gets the updated image before the callback is told and the render runs.
        listener.panel.renderState.setImage(listener.panel.image);
        if (listener.panel.callback != null) listener.panel.callback.onUpdate();
        listener.panel.applyRender(listener.panel.renderState, true, true);
    }
}
