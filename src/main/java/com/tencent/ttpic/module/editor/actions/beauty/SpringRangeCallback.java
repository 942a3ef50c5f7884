/*
 * Done callback installed by SpringMorphAction.init. When an operation completes, it reads the
 * native range again and refreshes the spring view's photo bounds and range. It does nothing until
 * the spring view exists and the native handle is nonzero.
 */
package com.tencent.ttpic.module.editor.actions.beauty;

import com.garbelix.face.ManuFaceAlgo;
import com.tencent.ttpic.module.editor.DoneCallback;

class SpringRangeCallback implements DoneCallback {

    final SpringMorphAction action;

    SpringRangeCallback(SpringMorphAction action) {
        this.action = action;
    }

    @Override
    public void onDone(boolean success) {
        if (null != action.springView && 0 != action.faceHandle) {
            int[] array = new int[2];
            ManuFaceAlgo.nativeSpringMorphGetRange(action.faceHandle, array);
            action.rangeX = array[0];
            action.rangeY = array[1];

            action.springView.setPhotoBounds(action.photoView.getPhotoBounds());
            action.springView.setRange(action.rangeX, action.rangeY);
        }
    }
}
