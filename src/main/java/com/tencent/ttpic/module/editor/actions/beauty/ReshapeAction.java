/*
 * Reshape brush tool with two variants chosen by the constructor's mode. Mode 1 doubles every
 * brush radius, and getType reports 6 only for mode 0 and 3 otherwise. init creates the native
 * reshape handle and loads the direction icon. start attaches ReshapeTouchListener and hides the
 * scale view, which ReshapeAnimationListener shows only while its animation runs.
 */
package com.tencent.ttpic.module.editor.actions.beauty;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.view.View;

import com.garbelix.face.ManuFaceAlgo;
import com.tencent.ttpic.R;
import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.module.editor.actions.BasePaintAction;
import com.tencent.ttpic.module.editor.actions.ScaleableImageView;
import com.tencent.ttpic.module.editor.actions.TouchEventListener;

public class ReshapeAction extends BasePaintAction {

    /**
     * Indexed by setMode; an index of 5 or more is ignored, and a negative one throws.
     */
    protected static final float[] BRUSH_RADII = new float[]{50, 100, 150, 200, 250};

    private int mode = 0;

    PointF touchPoint;

    ScaleableImageView scaleView;

    /**
     * Posted by setMode to hide the preview again after 500 ms.
     */
    Runnable detachTask = new DetachTask(this);

    private TouchEventListener touchListener = new ReshapeTouchListener(this);

    public ReshapeAction(int mode) {
        this.mode = mode;
    }

    @Override
    public void start() {
        locked = false;

        paintView = editor.getPaintView();
        paintView.setListener(touchListener);
        paintView.invalidate();

        scaleView = editor.getScaleView();
        scaleView.setVisibility(View.INVISIBLE);

        applyRender(renderState, false, false);
        started = true;
    }

    @Override
    public void setMode(int mode) {
        if (mode >= BRUSH_RADII.length) {
            return;
        }

        // The setMode argument picks the radius and the mode field picks the variant. Example:
        // setMode(2) gives 150, or 300 when mode is 1.
        brushWidth = BRUSH_RADII[mode];
        if (this.mode == 1) {
            brushWidth *= 2;
        }

        if (previewView != null) {
            previewView.setRadius(brushWidth);
        }

        if (paintView != null) {
            // This runs only once paintView is set, which start does. The preview is then shown at
            // the centre of the paint view, rotated by 90, and hidden by detachTask after 500 ms.
            attachPreview();
            previewView.updateResRotate(90);
            previewView.updateTouchPoint(paintView.getWidth() / 2, paintView.getHeight() / 2);
            previewView.postDelayed(detachTask, 500);
        }
    }

    @Override
    public void init(Bitmap bitmap, PhotoView photoView) {
        super.init(bitmap, photoView);

        faceHandle = ManuFaceAlgo.nativeReshapeInit(image);

        // The preview's bitmap parameters are reset, its current content destroyed and the photo
        // view's cached bitmap dropped, all before the direction icon is set.
        previewView.setBitmapParam(true, 0, 0);
        this.photoView.setCachedBitmap(null);
        previewView.destroy(null);

        Bitmap res = BitmapFactory.decodeResource(photoView.getContext().getResources(), R.drawable.ic_beauty_direction_346);
        previewView.setResBitmap(res, 346);

        setMode(2);
    }

    @Override
    public int getType() {
        return mode == 0 ? 6 : 3;
    }
}
