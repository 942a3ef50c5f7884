/*
 * Mole-repair tool. init creates the native repair handle from the image, loads the focus icon
 * into the preview and selects radius index 2. start routes paint-view touches to
 * RepairMoleTouchListener, which applies each repair at the point where a touch ends.
 */
package com.tencent.ttpic.module.editor.actions.beauty;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garbelix.face.ManuFaceAlgo;
import com.tencent.ttpic.R;
import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.module.editor.actions.BasePaintAction;
import com.tencent.ttpic.module.editor.actions.TouchEventListener;

public class RepairMoleAction extends BasePaintAction {

    /**
     * Brush radii chosen by the setMode index 0 to 4; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    protected static final float[] REPAIR_RADII = new float[]{12, 14, 16, 20, 24};

    private TouchEventListener touchListener = new RepairMoleTouchListener(this);

    @Override
    public void start() {
        locked = false;

        paintView = editor.getPaintView();
        paintView.setListener(touchListener);
        paintView.invalidate();

        applyRender(renderState, false, false);
        started = true;
    }

    @Override
    public void setMode(int mode) {
        // The preview uses the radius without halving it, so setMode(2) gives 16 for both the
        // brush and the preview.
        brushWidth = REPAIR_RADII[mode];
        if (previewView != null) {
            previewView.setRadius(brushWidth);
        }
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public void init(Bitmap bitmap, PhotoView photoView) {
        super.init(bitmap, photoView);

        faceHandle = ManuFaceAlgo.nativeRepairMoleInit(image);

        Bitmap res = BitmapFactory.decodeResource(photoView.getContext().getResources(), R.drawable.ic_beauty_focus);
        previewView.setResBitmap(res, 24);

        // The default brush is index 2.
        setMode(2);
    }

}
