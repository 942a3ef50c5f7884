/*
 * Brush tool backed by the native whiten-pouch routine. init creates the native handle and selects
 * width index 2. start sets up the paint view to draw strokes without transforming them to photo
 * space, with the current stroke width, and routes touches to WhitenPouchTouchListener.
 */
package com.tencent.ttpic.module.editor.actions.beauty;

import android.graphics.Bitmap;

import com.garbelix.face.ManuFaceAlgo;
import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.module.editor.actions.BasePaintAction;
import com.tencent.ttpic.module.editor.actions.TouchEventListener;

public class WhitenPouchAction extends BasePaintAction {

    /**
     * Stroke widths for setMode indices 0 to 4; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    protected static final float[] WHITEN_RADII = new float[]{20, 28, 36, 44, 52};

    private TouchEventListener touchListener = new WhitenPouchTouchListener(this);

    @Override
    public void start() {
        locked = false;
        paintView = editor.getPaintView();
        paintView.setTransformToPhoto(false);
        paintView.setListener(touchListener);
        paintView.setColor(0xA0FFFFFF);
        paintView.invalidate();
        paintView.setStrokeWidth(brushWidth);

        applyRender(renderState, false, false);
        started = true;
    }

    @Override
    public void setMode(int mode) {
        brushWidth = WHITEN_RADII[mode];
        if (previewView != null) {
            // The preview radius is half the stroke width: index 2 gives a 36 stroke and an 18
            // radius.
            previewView.setRadius(brushWidth / 2);
        }
        if (paintView != null) {
            // paintView stays null until start, which applies the width itself.
            paintView.setStrokeWidth(brushWidth);
        }
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void init(Bitmap bitmap, PhotoView photoView) {
        super.init(bitmap, photoView);

        faceHandle = ManuFaceAlgo.nativeWhitenPouchInit(image);

        setMode(2);
    }
}
