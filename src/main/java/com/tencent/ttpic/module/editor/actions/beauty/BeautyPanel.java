/*
 * Builds the eye-brightening brush on BasePaintAction. init creates the native light-eye handle
 * and picks the middle width, and start routes the paint view's touches to LightEyeTouchListener
 * with the current width.
 */
package com.tencent.ttpic.module.editor.actions.beauty;

import android.graphics.Bitmap;

import com.garbelix.face.ManuFaceAlgo;
import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.module.editor.actions.BasePaintAction;
import com.tencent.ttpic.module.editor.actions.TouchEventListener;

/**
 * Stroke brush that brightens the eyes. The painted stroke is turned into a mask once the gesture
 * ends, as for WhitenPouchAction.
 */
public class BeautyPanel extends BasePaintAction {

    /**
     * Stroke widths indexed directly by setMode, so only modes 0 to 4 are valid.
     */
    protected static final float[] LIGHT_EYE_RADII = new float[]{20, 28, 36, 44, 52};

    private TouchEventListener touchListener = new LightEyeTouchListener(this);

    @Override
    public void start() {
        locked = false;
        paintView = editor.getPaintView();
        // Paint coordinates are kept in view space here and not mapped to the photo.
        paintView.setTransformToPhoto(false);
        paintView.setListener(touchListener);
        paintView.setColor(0xA0FFFFFF);
        paintView.setStrokeWidth(brushWidth);
        paintView.invalidate();

        applyRender(renderState, false, false);
        started = true;
    }

    @Override
    public void setMode(int mode) {
        brushWidth = LIGHT_EYE_RADII[mode];
        if (previewView != null) {
            // Half the width, since the stroke width is a diameter.
            previewView.setRadius(brushWidth / 2);
        }
        if (paintView != null) {
            paintView.setStrokeWidth(brushWidth);
        }
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void init(Bitmap bitmap, PhotoView photoView) {
        super.init(bitmap, photoView);
        // Uses the image set by super.init, so that call has to come first.
        faceHandle = ManuFaceAlgo.nativeLightEyeInit(image);
        // Mode 2 selects 36, the middle of the five widths.
        setMode(2);
    }
}
