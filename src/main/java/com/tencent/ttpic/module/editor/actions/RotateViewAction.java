/*
 * Free rotation of a foreground image over a background image. setBitmap inflates the rotate view
 * through the editor and finds both image views. After that, translate, rotate, listener and
 * animation calls are forwarded to the foreground view; before that they do nothing. execute only
 * creates the TransformState, so it must run before applyMatrix commits anything.
 */
package com.tencent.ttpic.module.editor.actions;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import com.tencent.ttpic.R;
import com.tencent.ttpic.util.state.TransformState;

public class RotateViewAction extends EditAction {

    private View container;
    private RotateImageView imageView;
    private RotateBgImageView bgImageView;
    private TransformState transformState;

    @Override
    protected void execute() {
        transformState = new TransformState();
    }

    public void setOffset(float x, float y) {
        if (imageView != null) {
            imageView.translate(x, y);
        }
    }

    public void setAngle(int angle) {
        if (imageView != null) {
            imageView.rotate(angle);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        // Inflates only once; later calls keep the existing views even if the bitmap differs,
        // until clearImages drops them.
        if (container == null) {
            container = editor.inflateRotateView(bitmap);
            imageView = (RotateImageView) container.findViewById(R.id.image_fg);
            bgImageView = (RotateBgImageView) container.findViewById(R.id.image_bg);
        }
    }

    public void setRotateListener(RotateListener listener) {
        if (imageView != null) {
            imageView.setHandleRotateListener(listener);
        }
    }

    public void setAnimating(boolean flag) {
        if (imageView != null) {
            imageView.setAnimating(flag);
        }
    }

    @Override
    protected void release() {

    }

    /**
     * An identity final matrix means the image was not moved or turned, so nothing is committed
     * and false is returned. Otherwise the matrix is committed together with the background view's
     * pixel size.
     */
    public boolean applyMatrix() {
        if (imageView != null) {
            Matrix matrix = imageView.getFinalMatrix();
            if (!matrix.isIdentity()) {
                int width = bgImageView.getWidth();
                int height = bgImageView.getHeight();

                transformState.setTransform(width, height, matrix);
                commit(transformState, true, true);
                return true;
            }
        }
        return false;
    }

    public void rotate90() {
        // Forwards a fixed 90 to the foreground view's rotate.
        setAngle(90);
    }

    /**
     * Resets the foreground view but keeps every reference, unlike clearImages.
     */
    public void recycle() {
        if (imageView != null) {
            imageView.reset();
        }
    }

    /**
     * Detaches both bitmaps and drops all view references, so the next setBitmap inflates a fresh
     * view.
     */
    public void clearImages() {
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
        if (bgImageView != null) {
            bgImageView.setImageBitmap(null);
        }
        container = null;
        imageView = null;
        bgImageView = null;
    }
}
