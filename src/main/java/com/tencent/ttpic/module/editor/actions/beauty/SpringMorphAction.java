/*
 * Spring-morph tool driven by a FullScreenSpringView rather than the paint view. init converts the
 * bitmap to a QImage, creates the native handle and reads the initial range. start registers this
 * object as the view's control listener and has SpringRangeTask push that range into the view
 * after 200 ms. Range drags update the native range, scale changes set the magnitude and
 * re-render, and release undoes the listener and touch settings.
 */
package com.tencent.ttpic.module.editor.actions.beauty;

import android.graphics.Bitmap;

import com.micro.filter.QImage;
import com.garbelix.face.ManuFaceAlgo;
import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.module.editor.actions.BasePaintAction;

public class SpringMorphAction extends BasePaintAction implements SpringRangeListener {

    private static final String TAG = SpringMorphAction.class.getSimpleName();

    FullScreenSpringView springView;

    float rangeX;
    float rangeY;

    @Override
    protected void start() {
        locked = false;

        springView = editor.getSpringView();
        springView.setControlListener(this);
        // SpringRangeTask copies rangeX and rangeY into the spring view 200 ms later.
        springView.postDelayed(new SpringRangeTask(this), 200);

        applyRender(renderState, false, false);
        started = true;
    }

    @Override
    public void setMode(int mode) {
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public void init(Bitmap image, PhotoView photoView) {
        // Unlike the other tools, this does not call super.init; it turns off photo-view touch,
        // and release turns it back on.
        this.photoView = photoView;
        this.photoView.setTouchEnabled(false);

        // A repeated init disposes the previous image and native handle before replacing them.
        if (this.image != null) {
            this.image.Dispose();
        }

        if (faceHandle != 0) {
            ManuFaceAlgo.nativeHandleDispose(faceHandle);
            faceHandle = 0;
        }

        this.image = QImage.Bitmap2QImage(image);
        renderState.setImage(this.image);
        faceHandle = ManuFaceAlgo.nativeSpringMorphInit(this.image);

        int[] array = new int[2];
        // The native range is copied into rangeX and rangeY; SpringRangeCallback reads it again
        // each time the done callback fires.
        ManuFaceAlgo.nativeSpringMorphGetRange(faceHandle, array);
        rangeX = array[0];
        rangeY = array[1];

        setDoneCallback(new SpringRangeCallback(this));
    }

    @Override
    public void onScaleChanged(float scale) {
        // The magnitude is set natively, then the image ROI is updated, the controls are hidden
        // and the image is rendered.
        ManuFaceAlgo.nativeSpringMorphSetMag(faceHandle, scale);
        image.nativeUpdateROI();
        springView.setControlVisible(false);
        applyRender(renderState, true, true);
    }

    @Override
    public boolean onRangeMove(float scaleX, float scaleY) {
        // Only pass changes of more than two units on to the native morph
        if (Math.abs(scaleX - rangeX) > 2 || Math.abs(scaleY - rangeY) > 2) {
            // Example: with rangeX at 100, a move to 101.5 changes nothing and a move to 103
            // stores and sends 103; both axes are stored together even when only one passed the
            // threshold.
            rangeX = scaleX;
            rangeY = scaleY;
            ManuFaceAlgo.nativeSpringMorphSetRange(faceHandle, (int) rangeX, (int) rangeY);
        }
        return false;
    }

    @Override
    public boolean onRangeUp(float scaleX, float scaleY) {
        // This sends the last stored range, not the release coordinates, so a final movement of
        // two units or less is dropped.
        ManuFaceAlgo.nativeSpringMorphSetRange(faceHandle, (int) rangeX, (int) rangeY);
        if (callback != null) {
            callback.onUpdate();
        }
        return false;
    }

    @Override
    public void release() {
        // Both fields are null-checked because start sets springView and init sets photoView.
        if (photoView != null) {
            photoView.setTouchEnabled(true);
        }
        if (springView != null) {
            springView.setControlListener(null);
        }
        super.release();
    }
}
