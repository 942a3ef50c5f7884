/*
 * Base for brush-style edits on a photo. It wraps the source bitmap as a QImage held in a shared
 * ImageState, and it runs a magnifier preview that follows the finger. It also passes undo and
 * redo to a native face-processing handle. init must run first, because it sets photoView, image
 * and previewView, which onTouchEvent, drawMask and getScale use without null checks.
 * attachPreview and detachPreview then add or remove the preview next to paintView.
 */
package com.tencent.ttpic.module.editor.actions;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.micro.filter.QImage;
import com.garbelix.face.ManuFaceAlgo;
import com.tencent.ttpic.R;
import com.tencent.ttpic.common.view.PreviewView;
import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.util.AppContext;
import com.tencent.ttpic.util.PathUtil;
import com.tencent.ttpic.util.state.ImageState;
import com.tencent.ttpic.util.paint.MaskData;

public abstract class BasePaintAction
        extends EditAction {

    private static final String TAG = BasePaintAction.class.getSimpleName();

    public PaintTouchView paintView;
    public PreviewView previewView;
    public FrameLayout.LayoutParams previewParams;

    public ImageActionCallback callback;
    public QImage image;
    public PhotoView photoView;
    public long faceHandle;
    public float brushWidth = 10.0f;
    public ImageState renderState = new ImageState();
    protected float zoomRatio = 1.0f;

    /**
     * The base angle atan2(|dy|,|dx|) lies in 0..90 degrees, and exactly one of the four quadrant
     * branches remaps it. For example (1,1) gives 45+90=135, (1,0) gives 90-0=90, and (-1,-1)
     * gives 45+270=315. (0,0) lands in the last branch and gives 270.
     */
    public float computeAngle(float dx, float dy) {
        float angle = (float) ((float) Math.atan2(Math.abs(dy), Math.abs(dx)) * 180 / Math.PI);
        if (dx > 0 && dy > 0)
            angle += 90;
        if (dx > 0 && dy <= 0)
            angle = 90 - angle;
        if (dx <= 0 && dy > 0)
            angle = 270 - angle;
        if (dx <= 0 && dy <= 0)
            angle += 270;
        return angle;
    }

    public void onScaleChanged(float scale) {

    }

    /**
     * Runs the screen point through the photo view's current transform matrix and writes the
     * result into the caller's PointF.
     */
    public void mapToPhoto(float x, float y, PointF pt) {
        float[] pts = { x, y };
        photoView.getTransformMatrix().mapPoints(pts);
        pt.set(pts[0], pts[1]);
    }

    /**
     * The touch point is always updated, but rendering and the preview refresh happen only when
     * doAction is true.
     */
    public void moveTo(float touchX, float touchY, boolean doAction) {
        photoView.setTouchPoint(touchX, touchY);
        if (doAction) {
            photoView.requestRender();
            refreshPreview();
        }
    }

    /**
     * Uses postInvalidate, so it can be called from a non-UI thread; PreviewDoneListener calls it
     * after a modifying edit.
     */
    final void refreshPreview() {
        if (previewView != null)
            previewView.postInvalidate();
    }

    public abstract void setMode(int mode);

    public void init(Bitmap srcBitmap, PhotoView photoView) {
        this.photoView = photoView;

        // Frees any QImage and native handle left from an earlier init before the new bitmap is
        // wrapped.
        if (image != null)
            image.Dispose();
        if (faceHandle != 0) {
            ManuFaceAlgo.nativeHandleDispose(faceHandle);
            faceHandle = 0;
        }

        image = QImage.Bitmap2QImage(srcBitmap);
        renderState.setImage(image);

        RectF rect = new RectF();
        // The preview view, its layout params and zoomRatio are set up only on the first init;
        // later calls reuse them.
        if (previewView == null) {
            int width = photoView.getWidth();
            int height = photoView.getHeight();

            RectF photoRect = photoView.getPhotoBounds();
            Matrix paintMatrix = new Matrix();
            // Fits the photo bounds centered into the view, so rect becomes the on-screen area the
            // photo occupies at fit.
            if (paintMatrix.setRectToRect(photoRect, new RectF(0, 0, width,
                    height), Matrix.ScaleToFit.CENTER)) {
                paintMatrix.mapRect(rect, photoRect);
            }
            previewParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            previewParams.topMargin = 0;
            previewParams.bottomMargin = 0;
            previewParams.leftMargin = 0;
            previewParams.rightMargin = 0;
            if (PathUtil.isCompatMode()) {
                previewParams.topMargin = (AppContext.getContext().getResources()
                        .getDimensionPixelSize(R.dimen.cos_thumb_list_height) - PathUtil
                        .getBarHeight(photoView.getContext())) / 2;
            }
            // zoomRatio is image pixels per displayed pixel at fit: a 2000-pixel-wide image shown
            // 1000 pixels wide gives 2.0.
            zoomRatio = image.getWidth() / rect.width();
            previewView = new PreviewView(photoView.getContext());
        }

        // Builds one square buffer that photoView renders into as its cached bitmap and
        // previewView displays, so both share the same pixels.
        int previewSize = (int) photoView.getContext().getResources().getDimension(R.dimen.zoom_image_preview_size);
        Bitmap buffer = Bitmap.createBitmap(previewSize, previewSize, Bitmap.Config.ARGB_8888);

        previewView.setBitmapParam(false, photoView.getWidth(),
                photoView.getHeight());
        previewView.setReverseY(true);
        this.photoView.setCachedBitmap(buffer);
        previewView.setImageBitmap(buffer);
        previewView.setZoomFactor(1.01f);

        setDoneCallback(new PreviewDoneListener(this));
    }

    /**
     * Fills the image-sized area of buffer with black, then draws the mask path in white on top.
     * The path is copied before it is transformed to screen space, so maskData.path is left
     * unchanged. A filled circle of half the stroke width closes the end point. The paint keeps
     * the white color and the new width afterwards, but its style is restored.
     */
    public void drawMask(Bitmap buffer, final MaskData maskData) {
        Canvas canvas = new Canvas(buffer);
        Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setColor(Color.BLACK);
        canvas.drawRect(new Rect(0, 0, image.getWidth(), image.getHeight()), clearPaint);

        maskData.paint.setColor(Color.WHITE);
        maskData.paint.setStrokeWidth(brushWidth * getScale());
        Path path = new Path(maskData.path);
        path.transform(photoView.getTransformMatrix());
        canvas.drawPath(path, maskData.paint);

        float[] pt = { maskData.endPoint.x, maskData.endPoint.y };
        float radius = maskData.paint.getStrokeWidth() / 2;
        photoView.getTransformMatrix().mapPoints(pt);

        Paint.Style savedStyle = maskData.paint.getStyle();
        maskData.paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(pt[0], pt[1], radius, maskData.paint);
        maskData.paint.setStyle(savedStyle);
    }

    public void setCallback(ImageActionCallback callback) {
        this.callback = callback;
    }

    public int getType() {
        return 0;
    }

    /**
     * Combines the fit ratio with the view's current zoom: 2.0 times 1.5 gives 3.0, so a 10-unit
     * brush draws 30 wide.
     */
    public float getScale() {
        return zoomRatio * photoView.getTransformScale();
    }

    /**
     * The preview gets the touch point shifted by its own margins. The photo view gets the raw
     * point. The result is true only when the point mapped through the photo matrix falls inside
     * paintView.paintRect.
     */
    public boolean onTouchEvent(MotionEvent event) {
        previewView.updateTouchPoint(
                event.getX() - previewParams.leftMargin,
                event.getY() - previewParams.topMargin);
        moveTo(event.getX(), event.getY(), true);

        PointF pointF = new PointF();
        mapToPhoto(event.getX(), event.getY(), pointF);
        return paintView.paintRect.contains(pointF.x, pointF.y);
    }

    /**
     * Clears the cached bitmap before photoView is dropped, and it removes the done callback;
     * previewView is kept for destroy.
     */
    @Override
    public void release() {
        if (paintView != null)
            paintView.setListener(null);
        if (photoView != null) {
            photoView.setCachedBitmap(null);
            photoView = null;
        }
        setDoneCallback(null);
    }

    public void attachPreview() {
        if (previewView == null || paintView == null)
            return;

        // A view can have only one parent, so the preview is removed from any current parent
        // before it is added beside paintView.
        if (previewView.getParent() != null)
            ((ViewGroup) previewView.getParent()).removeView(previewView);
        ViewParent parent = paintView.getParent();
        if (parent != null)
            ((ViewGroup) parent).addView(previewView, previewParams);
    }

    public void detachPreview() {
        if (previewView == null || paintView == null)
            return;

        ViewParent parent = paintView.getParent();
        if (parent != null) {
            // Clears the preview's touch path before removing it, so a later attach starts without
            // an old trail.
            previewView.updateTouchPath(null, 0, 0);
            ((ViewGroup) parent).removeView(previewView);
        }
    }

    public void clearImage() {
        if (image != null){
            image.Dispose();
            image = null;
        }

        if (faceHandle != 0) {
            ManuFaceAlgo.nativeHandleDispose(faceHandle);
            faceHandle = 0;
        }

        // Also clears the state's image reference, so renderState does not point at the disposed
        // QImage.
        renderState.setImage(null);
        System.gc();
    }

    public boolean canUndo() {
        if (faceHandle == 0)
            return false;
        return ManuFaceAlgo.nativeHandleCanUndo(faceHandle);
    }

    /**
     * After the native undo, the ROI is refreshed and the same image is committed again, so the
     * display picks up the change; nothing happens without a handle.
     */
    public void undo() {
        if (faceHandle != 0) {
            ManuFaceAlgo.nativeHandleUndoProcess(faceHandle);
            image.nativeUpdateROI();
            renderState.setImage(image);
            commit(renderState, true, true);
        }
    }

    public boolean canRedo() {
        if (faceHandle == 0)
            return false;
        return ManuFaceAlgo.nativeHandleCanRedo(faceHandle);
    }

    /**
     * Mirrors undo: native redo, ROI refresh, then a commit of renderState.
     */
    public void redo() {
        if (faceHandle != 0) {
            ManuFaceAlgo.nativeHandleRedoProcess(faceHandle);
            image.nativeUpdateROI();
            renderState.setImage(image);
            commit(renderState, true, true);
        }
    }

    /**
     * release runs first and drops photoView and the callbacks; then the preview is destroyed and
     * its reference cleared.
     */
    public void destroy() {
        release();
            if (previewView != null) {
                previewView.destroy(null);
            previewView = null;
        }
    }
}
