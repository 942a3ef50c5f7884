/*
 * Drives photo transitions on a PhotoView. animateTo converts start and end clips from
 * photo-relative to view-relative coordinates and shows the start state at once. It then runs the
 * single RectAnimTask on a new thread, and that task feeds frames back through postAnimationFrame
 * as ApplyPhotoTask objects on the render queue. The volatile animating flag is set and cleared by
 * the fade task from its own thread and checked in its loops.
 */
package com.tencent.ttpic.module.editor;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;

import com.tencent.view.Photo;

public class PhotoAnimator {
    private static final String TAG = PhotoAnimator.class.getSimpleName();
    PhotoView photoView;

    volatile boolean animating;
    PhotoFadeTask fadeTask;
    RectAnimTask moveTask;
    private static final RectF FULL_RECT = new RectF(0.0f, 0.0f, 1.0f, 1.0f);

    PhotoAnimator(PhotoView v) {
        animating = false;
        handler = new Handler();
        fadeTask = new PhotoFadeTask(this);
        moveTask = new RectAnimTask(this);
        photoView = v;
    }

    void postAnimationFrame(RectF rect, Photo p, boolean update) {
        // Copied because RectAnimTask keeps mutating the same rect between frames, and the queued
        // task runs later.
        RectF rc = new RectF(rect);
        photoView.postRenderTask(new ApplyPhotoTask(this, p, update, rc));
    }

    Handler handler;

    /**
     * Converts a rect given as fractions of the photo into fractions of the view, with the photo
     * centre-fitted. Example: view 1000x500, photo 1000x1000 gives a 500x500 image, side margin
     * (1000-500)/2000 = 0.25, so left 0 becomes 0.25 and right 1 becomes 0.75, while top and
     * bottom stay 0 and 1.
     */
    public void mapRectToPhoto(RectF rect, RectF out, Photo photo) {
        int viewHeight = photoView.getHeight();
        int viewWidth = photoView.getWidth();
        RectF photoRect = new RectF(0.0f, 0.0f, photo.getWidth(), photo.getHeight());
        Matrix m = new Matrix();
        RectF imageRect = new RectF();
        // If the mapping fails, imageRect stays empty and every output edge collapses to 0.5.
        if (m.setRectToRect(photoRect, new RectF(0.0f, 0.0f, photoView.getWidth(), photoView.getHeight()), Matrix.ScaleToFit.CENTER)) {
            m.mapRect(imageRect, photoRect);
        }
        out.left = ((viewWidth - imageRect.width()) / (2.0f * viewWidth))
                + ((rect.left * imageRect.width()) / viewWidth);
        out.right = 1.0f - (((viewWidth - imageRect.width()) / (2.0f * viewWidth))
                + (((1.0f - rect.right) * imageRect.width()) / viewWidth));
        out.top = ((viewHeight - imageRect.height()) / (2.0f * viewHeight))
                + ((rect.top * imageRect.height()) / viewHeight);
        out.bottom = 1.0f - (((viewHeight - imageRect.height()) / (2.0f * viewHeight))
                + (((1.0f - rect.bottom) * imageRect.height()) / viewHeight));
    }

    public void animateTo(RectF startClip, Photo startPhoto, RectF endClip, Photo endPhoto) {
        RectF startrect = new RectF();
        mapRectToPhoto(startClip, startrect, startPhoto);
        RectF endrect = new RectF();
        mapRectToPhoto(endClip, endrect, endPhoto);
        photoView.setAnimationPhoto(endPhoto);
        photoView.setClipRect(startrect);
        moveTask.setTargets(startrect, endrect, endPhoto);
        // Each call starts a new thread running the same moveTask instance with its freshly set
        // targets.
        new Thread(moveTask).start();
    }

}
