/*
 * Places text bubbles on a photo. execute lines the editor's TextBubbleView up with the area where
 * the photo is shown and commits the BubbleState, then finishes. hasDlgs later stores the view's
 * bubbles and photo scale in that same state and commits it again.
 */
package com.tencent.ttpic.module.editor.actions;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.util.state.BubbleState;

import java.util.ArrayList;

public class TextBubbleAction extends EditAction {

    private BubbleState state = new BubbleState();
    public TextBubbleView bubbleView;

    public TextBubbleAction() {
    }

    @Override
    public void execute() {
        PhotoView photoView = getPhotoView();
        immediate = false;
        this.bubbleView = editor.getTextBubbleView();
        RectF rect = new RectF();
        float topMargin = 0, leftMargin = 0;
        RectF photoRect = photoView.getPhotoBounds();
        Matrix paintMatrix = new Matrix();
        // Fits the photo bounds centered into the view; rect becomes the displayed photo area, and
        // it stays empty if the fit fails.
        if (paintMatrix.setRectToRect(photoRect, new RectF(0, 0,
                photoView.getWidth(), photoView.getHeight()),
                Matrix.ScaleToFit.CENTER))
            paintMatrix.mapRect(rect, photoRect);
        // Margins are half the unused space on each axis: a 1080x1600 view showing a 1080x810
        // photo gives topMargin (1600-810)/2 = 395 and leftMargin 0.
        if (photoView.getHeight() != rect.height())
            topMargin = (photoView.getHeight() - rect.height()) / 2;
        if (photoView.getWidth() != rect.width())
            leftMargin = (photoView.getWidth() - rect.width()) / 2;
        // The bubble view must already carry FrameLayout params; they are changed in place and set
        // back.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bubbleView
                .getLayoutParams();
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.topMargin = (int) topMargin;
        // Equal margins on opposite sides keep the bubble view centered over the photo and sized
        // to it.
        params.bottomMargin = (int) topMargin;
        params.leftMargin = (int) leftMargin;
        params.rightMargin = (int) leftMargin;
        bubbleView.setLayoutParams(params);
        bubbleView.invalidate();
        viewReady = true;
        commit(state, true, true);
        finish();
    }

    @Override
    public void release() {

    }

    public boolean hasDlgs() {
        // Returns false and commits nothing when the view has no bubbles to save.
        ArrayList dlgs = bubbleView.getPhotoDlgs4Save();
        if (dlgs == null || dlgs.size() == 0)
            return false;
        state.setBubbles(dlgs, bubbleView.getPhotoScale());
        commit(state, true, true);
        return true;
    }
}
