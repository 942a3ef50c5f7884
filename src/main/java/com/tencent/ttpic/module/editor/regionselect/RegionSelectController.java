/*
 * Turns touches on the view into image-pixel coordinates through a viewport (a center point in
 * image pixels plus an image-to-screen scale) and either pans that viewport or drives region
 * select, extend, drag and erase strokes on the editor. onTouch feeds every event to the scale
 * detector, then sends single-pointer events to handlePanTouch or to handleSelectTouch followed by
 * dispatchMappedEvent. Touches are ignored until setEditor is called, and onViewReady or fitToView
 * must then derive the fit scale and zoom limits from the view and image sizes. clampViewport and
 * getNormalizedRect keep the view's animated rectangle in step with the viewport, and the
 * runnables queued on the view do layer and state updates there.
 */
package com.tencent.ttpic.module.editor.regionselect;

import android.content.Context;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import com.tencent.view.PreviewImage;

/**
 * Controller for the region select view.
 */
public class RegionSelectController implements View.OnTouchListener, ViewStateListener, FrontBackListener {

    private final static String TAG = RegionSelectController.class.getSimpleName();

    // interaction data
    public static int MODE_SELECT = 1;
    public static int MODE_ERASE = 2;
    public static int MODE_EXTEND = 3;
    public static int MODE_DRAG = 4;

    /**
     * Brush sizes in dp, indexed by the matching *SizeIndex field; getSizeForMode multiplies them
     * by density, and extend sizes also by fitScale.
     */
    private static final int[] SELECT_SIZES = {8, 10, 14, 17, 23};
    private static final int[] EXTEND_SIZES = {3, 7, 12, 16, 20};
    private static final int[] ERASE_SIZES = {8, 10, 14, 17, 23};

    // editor source data
    FbSelectFieldView2 view;
    /**
     * Receives every touch event before the pan or select handling in onTouch.
     */
    private ScaleGestureDetector scaleDetector;

    /**
     * fitScale is the scale at which the whole image fits in the view; minScale and maxScale bound
     * the scale in clampViewport. These defaults are replaced by onViewReady or fitToView.
     */
    private float fitScale = 1f;
    private float minScale = 1f;
    float stepScale = 0.5f;
    private float maxScale = 3f;
    float pinchScale = 4.5f;
    private float offsetX = 0f;
    private float offsetY = 0f;

    // callback && listener
    RegionCallback callback;
    /**
     * Null until setEditor is called; onTouch and onViewReady do nothing while it is null.
     */
    RegionEditor editor;

    // fields
    private int mode;
    /**
     * Defaults pick 10 dp for select and erase and 20 dp for extend.
     */
    private int selectSizeIndex = 1;
    private int eraseSizeIndex = 1;
    private int extendSizeIndex = 4;

    public RegionSelectController(Context context, FbSelectFieldView2 view) {
        // Not editable, so clampViewport never reports zoom state changes.
        this(context, view, false);
    }

    public RegionSelectController(Context context, FbSelectFieldView2 view, boolean editable) {
        this.view = view;
        mode = MODE_EXTEND;
        // The viewport field is declared at the end of the class, but its initializer runs before
        // this constructor body, so it is already set here.
        viewport.centerX = 0;
        viewport.centerY = 0;
        // A scale of 0 marks the viewport as not yet fitted; onViewReady and fitToView only set
        // the scale and center while it is 0.
        viewport.scale = 0;

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
        this.view.setOnTouchListener(this);
        this.view.setSelectFieldViewListener(this);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // The display density converts the dp brush sizes and the 4 dp move filter into pixels.
        this.density = metrics.density;
        this.editable = editable;
    }

    /**
     * Note the argument order: both x values come first, then both y values.
     */
    private static float distance(float x1, float x2, float y1, float y2) {
        return (float) Math.pow(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2), 0.5f);
    }

    /**
     * Maps a stroke segment from view coordinates to image coordinates,
     * with a brush size for the current mode.
     */
    private RegionOption buildRegion(int endX, int endY, int startX, int startY) {
        // Image coordinate = center + (screen offset from the view's middle) / scale. Example:
        // view width 1080, scale 0.5, centerX 1000, startX 640 gives 1000 + 100 / 0.5 = 1200.
        int srcX = (int) (viewport.centerX + (startX - view.getWidth() / 2) / viewport.scale);
        int srcY = (int) (viewport.centerY + (startY - view.getHeight() / 2) / viewport.scale);
        int x = (int) (viewport.centerX + (endX - view.getWidth() / 2) / viewport.scale);
        int y = (int) (viewport.centerY + (endY - view.getHeight() / 2) / viewport.scale);
        // Converts the screen-pixel brush size to image pixels by dividing by the scale, then
        // floors it at 2, or at 20 in extend and drag modes. Example: select size 10 dp at density
        // 3 is 30 px, and at scale 0.5 that becomes 60 image pixels.
        int extendSize = (int) (getSizeForMode(this.mode) / viewport.scale);
        extendSize = extendSize < 2 ? 2 : extendSize;
        extendSize = isExtendMode() && extendSize < 20 ? 20 : extendSize;
        return new RegionOption(srcX, srcY, x, y, extendSize);
    }

    /**
     * Clamps the touch to the image bounds (0 up to width or height inclusive) in image space,
     * then maps it back to screen space, so the callback never sees a point outside the image.
     */
    private void dispatchMappedEvent(MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        // map to original image coordinator
        int x = (int) ((touchX - view.getWidth() / 2) / viewport.scale + viewport.centerX);
        int y = (int) ((touchY - view.getHeight() / 2) / viewport.scale + viewport.centerY);

        x = x < 0 ? 0 : x;
        x = x > editor.getWidth() ? editor.getWidth() : x;
        y = y < 0 ? 0 : y;
        y = y > editor.getHeight() ? editor.getHeight() : y;

        // map back to screen coordinator
        x = (int) ((x - viewport.centerX) * viewport.scale + view.getWidth() / 2);
        y = (int) ((y - viewport.centerY) * viewport.scale + view.getHeight() / 2);

        MotionEvent mapped = MotionEvent.obtain(
                event.getDownTime(),
                event.getEventTime(),
                event.getAction(),
                x,
                y,
                event.getMetaState());
        if (callback != null) {
            callback.onMappedTouch(mapped);
        }
        // The mapped event is recycled as soon as the callback returns, so the callback must not
        // keep a reference to it.
        mapped.recycle();
    }

    /**
     * Pans by keeping the image point that was under the finger at ACTION_DOWN under the finger
     * during moves. Each move is animated over 30 ms, and the viewport is only clamped on up or
     * cancel.
     */
    private void handlePanTouch(MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // Here lastX and lastY hold image coordinates, while handleSelectTouch stores
                // screen coordinates in the same fields.
                lastX = Math.round((touchX - view.getWidth() / 2f) / viewport.scale
                        + viewport.centerX);
                lastY = Math.round(viewport.centerY + (touchY - view.getHeight() / 2f) / viewport.scale
                );
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!touching) {
                    break;
                }
                clampViewport();
                touching = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!touching) {
                    break;
                }
                RectF oldRect = getNormalizedRect();
                // Solves for the center that puts image point lastX at the finger. Example: scale
                // 2, view width 1000, lastX 300, touchX 600 gives centerX = 300 - 100 / 2 = 250,
                // and image x 300 then draws at 500 + 50 * 2 = 600.
                viewport.centerX =
                        Math.round(lastX - (touchX - view.getWidth() / 2f) / viewport.scale);
                viewport.centerY =
                        Math.round(lastY - (touchY - view.getHeight() / 2f) / viewport.scale);
                // On an axis where the scaled image is smaller than the view, panning is locked
                // and the image stays centered.
                if (viewport.scale * editor.getHeight() < view.getHeight()) {
                    viewport.centerY = editor.getHeight() / 2;
                }
                if (viewport.scale * editor.getWidth() < view.getWidth()) {
                    viewport.centerX = editor.getWidth() / 2;
                }
                RectF newRect = getNormalizedRect();
                view.animateViewport(oldRect, newRect, 30);
                break;
        }
    }

    /**
     * A stroke starts in the selecting state. The first move beyond 30 screen px from the down
     * point, or any move once the editor is dirty, commits a selection at the down point and ends
     * that state. Each later event applies the segment from the previous point to the current one
     * according to the mode. dragging records whether the stroke ended through a move rather than
     * through a tap that was committed on up.
     */
    private void handleSelectTouch(MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        boolean dragging = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selecting = true;
                touching = true;
                downX = touchX;
                downY = touchY;
                lastX = touchX;
                lastY = touchY;
                // ACTION_DOWN only records the start and returns, so a stroke applies nothing
                // until the first move or up.
                return;
            case MotionEvent.ACTION_UP:
                // A tap commits the selection here; selecting is now false, so the segment step
                // below still applies a zero-length region at the tap point.
                if (selecting && touching) {
                    commitSelection();
                    selecting = false;
                    dragging = false;
                    break;
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                // An up that arrives after the selection was already committed falls through here
                // and counts as a drag for setStatus.
                dragging = true;
                break;
            // Cancel ends the stroke without applying a segment; it reports canUndo as true and
            // sends the stroke-end callback.
            case MotionEvent.ACTION_CANCEL:
                if (selecting && touching) {
                    selecting = false;
                }
                if (touching) {
                    editor.setStatus(isExtendMode(), true);
                    if (callback != null) {
                        if (!isExtendMode()) {
                            callback.onSelectStroke(false);
                        } else {
                            callback.onExtendStroke(false);
                        }
                    }
                }
                notifyButtonState();
                touching = false;
                return;
            // getAction() is not masked, so any other action value, such as a pointer-down that
            // carries an index, is ignored here.
            default:
                return;
        }

        if (selecting && touching) {
            float d = distance(downX, touchX, downY, touchY);
            // The 30 px threshold is in screen pixels and does not scale with density.
            if (d > 30
                    || editor.isDirty()) {
                if (callback != null) {
                    if (!isExtendMode()) {
                        callback.onSelectStroke(true);
                    } else {
                        callback.onExtendStroke(true);
                    }
                }
                commitSelection();
                selecting = false;
            }
        }

        if (touching && !selecting) {
            // build region option
            RegionOption opt = buildRegion(touchX, touchY, lastX, lastY);

            // Select mode only previews its region. Extend adds a region, drag updates one, and
            // erase replaces one.
            if (mode == MODE_SELECT) {
                lastRegion = opt;
                editor.previewRegion(opt);
            } else {
                if (isExtendMode()) {
                    // Until the editor is dirty, extend and drag moves shorter than 4 dp from the
                    // last applied point are dropped. Because the method returns early, lastX,
                    // lastY and lastRegion keep the older point, so the next segment starts where
                    // the last applied one ended.
                    if (!editor.isDirty()
                            && event.getAction() == MotionEvent.ACTION_MOVE
                            && lastRegion != null) {

                        // ignore moves shorter than 4dp
                        if (distance(lastRegion.getX(), opt.getX(), lastRegion.getY(),
                                opt.getY())
                                < 4 * density) {
                            return;
                        }
                    }
                    lastRegion = opt;

                    if (mode == MODE_EXTEND) {
                        editor.addRegion(opt);
                    } else {
                        editor.updateRegion(opt);
                    }
                } else {
                    editor.replaceRegion(opt);
                }
            }
        }

        // Screen coordinates of this event become the start of the next segment.
        lastX = touchX;
        lastY = touchY;

        // Ends the stroke: reports whether it dragged, sends the stroke-end callback and refreshes
        // the undo and redo buttons.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (touching) {
                editor.setStatus(isExtendMode(), dragging);
            }
            if (callback != null) {
                if (!isExtendMode()) {
                    callback.onSelectStroke(false);
                } else {
                    callback.onExtendStroke(false);
                }
            }
            notifyButtonState();
            touching = false;
        }
    }

    /**
     * Screen x of the image's left edge. Example: view width 1000, scale 2, centerX 200 gives 500
     * - 400 = 100, which leaves a 100 px gap on the left.
     */
    private float getLeftEdge() {
        return ( (view.getWidth() / 2) - (viewport.scale * viewport.centerX));
    }

    private float getTopEdge() {
        return ( (view.getHeight() / 2) - (viewport.scale * viewport.centerY));
    }

    private float getRightEdge() {
        return getLeftEdge() + (editor.getWidth() * viewport.scale);
    }

    private float getBottomEdge() {
        return getTopEdge() + (editor.getHeight() * viewport.scale);
    }

    /**
     * Returns the image's on-screen rectangle as fractions of the view size, which animateViewport
     * uses as its start and end. Example: view 1000x1000, image 2000x1000, scale 0.5, center
     * (1000, 500) gives left 0, right 1, top 0.25 and bottom 0.75.
     */
    final RectF getNormalizedRect() {
        RectF rect = new RectF();
        float realScreenWidth = view.getWidth();
        float realScreenHeight = view.getHeight();
        float scale = this.viewport.scale;

        // map offset from real screen coord to normalized box center
        float boxCenterX =
                (realScreenWidth / 2f - this.viewport.centerX * scale + editor.getWidth() * scale / 2f) /
                        realScreenWidth;
        float boxCenterY = (realScreenHeight / 2f - scale * this.viewport.centerY
                + editor.getHeight() * scale / 2f)
                / realScreenHeight;
        float boxWidth = editor.getWidth() * this.viewport.scale / view.getWidth();
        float boxHeight = editor.getHeight() * this.viewport.scale / view.getHeight();

        rect.left = boxCenterX - boxWidth / 2;
        rect.top = boxCenterY - boxHeight / 2;
        rect.right = rect.left + boxWidth;
        rect.bottom = rect.top + boxHeight;
        return rect;
    }

    /**
     * Drag shares the extend path: the minimum size of 20, the 4 dp move filter and the
     * onExtendStroke callbacks.
     */
    private boolean isExtendMode() {
        return mode == MODE_DRAG ||
                mode == MODE_EXTEND;
    }

    /**
     * True in every mode except erase; in erase mode it is true only when undo or redo history
     * exists.
     */
    private boolean hasPendingChanges() {
        return editor.canUndo() ||
                editor.canRedo() ||
                mode != MODE_ERASE;
    }

    /**
     * Commits the pending changes first, then selects at the image point under the down touch,
     * which is not the current touch position.
     */
    private void commitSelection() {
        // commit the stuff
        if (hasPendingChanges()) {
            editor.commitChanges();
        }
        int x = (int) (viewport.centerX + (downX - view.getWidth() / 2) / viewport.scale);
        int y = (int) (viewport.centerY + (downY - view.getHeight() / 2) / viewport.scale);
        editor.selectAt(x, y);
    }

    /**
     * Below minScale, resets to the fitted scale and centers the image. Otherwise it caps the
     * scale at maxScale and, on each axis, centers an image that fits in the view or shifts the
     * center so that no gap shows at either edge. The result animates over 100 ms from the
     * previous rectangle.
     */
    final void clampViewport() {
        RectF oldRect = getNormalizedRect();

        // clamp scale
        if (viewport.scale < minScale) {
            viewport.scale = minScale;
            viewport.centerX = editor.getWidth() / 2;
            viewport.centerY = editor.getHeight() / 2;
        } else {
            if (viewport.scale > maxScale) {
                viewport.scale = maxScale;
            }

            // clamp X
            if (viewport.scale * editor.getWidth() <= view.getWidth()) {
                viewport.centerX = editor.getWidth() / 2;
            } else if (getLeftEdge() > 0) {
                // Puts the left edge exactly at 0. Example: view width 1000, scale 2 gives centerX
                // 250, and the left edge is then 500 - 250 * 2 = 0.
                viewport.centerX =
                        (int) (view.getWidth() / (2 * viewport.scale));
            } else if (getRightEdge() < view.getWidth()) {
                // Puts the right edge exactly at the view width.
                viewport.centerX =
                        (int) (editor.getWidth() - view.getWidth() / (2 * viewport.scale));
            }

            // clamp Y
            if (viewport.scale * editor.getHeight() <= view.getHeight()) {
                viewport.centerY = editor.getHeight() / 2;
            } else if (getTopEdge() > 0) {
                viewport.centerY =
                        (int) (view.getHeight() / (2 * viewport.scale));
            } else if (getBottomEdge() < view.getHeight()) {
                viewport.centerY =
                        (int) (editor.getHeight() - view.getHeight() / (2 * viewport.scale));
            }
        }
        // Only an editable controller reports zoom state, and only one of the two calls can fire,
        // since the conditions are complementary.
        if (editable) {
            if (viewport.scale > minScale) {
                if (callback != null) {
                    callback.onZoomStateChanged(true, true);
                }
            }
            if (viewport.scale <= minScale) {
                if (callback != null) {
                    callback.onZoomStateChanged(false, false);
                }
            }
        }
        RectF newRect = getNormalizedRect();
        view.animateViewport(oldRect, newRect, 100);
    }

    /**
     * The preview layer comes from the redo layer and is set before the base layer, which comes
     * from the undo layer.
     */
    final void refreshLayers() {
        PreviewImage source = editor.getUndoLayer();
        PreviewImage preview = editor.getRedoLayer();
        view.setPreviewLayer(preview, false);
        view.setBaseLayer(source, true);
    }

    @Override
    public void onViewReady() {
        if (editor != null) {
            // heightRatio ends up holding the smaller of the two ratios, the scale at which the
            // whole image fits. Example: view 1000x1000 and image 2000x1000 give min(0.5, 1) =
            // 0.5. The editor's width and height must be nonzero.
            float widthRatio = ((float) view.getWidth() / editor.getWidth());
            float heightRatio =
                    ((float) view.getHeight() / editor.getHeight());
            heightRatio = widthRatio > heightRatio ? heightRatio : widthRatio;
            // Only the first call fits the viewport; later calls keep the current zoom and pan but
            // still recompute the limits below.
            if (viewport.scale == 0) {
                viewport.scale = heightRatio;
                viewport.centerX = editor.getWidth() / 2;
                viewport.centerY = editor.getHeight() / 2;
            }

            offsetX = 0f;
            offsetY = 0f;
            // Normalized margin on each side at the fit scale. Example: view 1000x1000, image
            // 2000x1000 and ratio 0.5 give offsetX 0 and offsetY 0.5 - 500 / 1000 / 2 = 0.25.
            if (editor.getWidth() * heightRatio != view.getWidth()) {
                offsetX =
                        0.5f - editor.getWidth() * heightRatio / view.getWidth() / 2;
            }
            if (editor.getHeight() * heightRatio != view.getHeight()) {
                offsetY =
                        0.5f - editor.getHeight() * heightRatio / view.getHeight() / 2;
            }
            fitScale = heightRatio;
            // Zoom limits are multiples of the fit scale: the minimum is 1x, the step 0.5x, the
            // maximum 4x and the pinch value 6x.
            minScale = heightRatio * 1.0f;
            stepScale = heightRatio * 0.5f;
            maxScale = heightRatio * 4.0f;
            pinchScale = heightRatio * 6.0f;
            view.postDelayed(new FitRunnable(this), 100);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Registers this controller for the editor's state-change callbacks and queues the attach work
     * on the view.
     */
    public void setEditor(RegionEditor editor) {
        this.editor = editor;
        this.editor.addListener(this);
        view.queueTask(new EditorAttachRunnable(this));
    }

    public void setCallback(RegionCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns to the fitted scale with the image centered; without animation, the view is
     * re-centered through a queued task. The editor must be set.
     */
    public void resetView(boolean animate) {
        RectF oldRect = getNormalizedRect();

        viewport.centerX = editor.getWidth() / 2;
        viewport.centerY = editor.getHeight() / 2;
        viewport.scale = fitScale;
        if (animate) {
            RectF newRect = getNormalizedRect();
            view.animateViewport(oldRect, newRect, 200);
        } else {
            centerView();
        }
    }

    /**
     * Returns screen pixels. Any mode other than select and erase uses the extend table scaled by
     * fitScale, truncated to an int before the density is applied. Example: index 4, fitScale 0.5
     * and density 3 give 10 * 3 = 30 px, and at scale 0.5 buildRegion turns that into 60 image
     * pixels.
     */
    public int getSizeForMode(int mode) {
        if (mode == MODE_SELECT) {
            return (int) (SELECT_SIZES[selectSizeIndex] * density);
        }
        if (mode == MODE_ERASE) {
            return (int) (ERASE_SIZES[eraseSizeIndex] * density);
        }
        return (int) ((int) (EXTEND_SIZES[extendSizeIndex] * fitScale) * density);
    }

    @Override
    public void onStateChanged() {

        // Editor change notifications are handled as a task on the view's queue.
        if (editor != null) {
            view.queueTask(new StateRunnable(this));
        }
    }

    public void centerView() {
        view.queueTask(new CenterRunnable(this));
    }

    public void undo() {
        if (editor != null) {
            editor.undo();
            notifyButtonState();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // When hidden, queues a layer refresh and also posts a PostRunnable to the view.
        if (!visible) {
            view.queueTask(new RefreshRunnable(this));
            view.post(new PostRunnable(this));
        }
    }

    public void redo() {
        if (editor != null) {
            editor.redo();
            notifyButtonState();
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
    }

    public void notifyButtonState() {
        if (callback != null && editor != null) {
            boolean canUndo = editor.canUndo();
            boolean canRedo = editor.canRedo();
            // The callback takes canRedo first and canUndo second.
            callback.onHistoryChanged(canRedo, canUndo);
        }
    }

    /**
     * Runs the same fit and limit computation as onViewReady, but without the null check on the
     * editor and without posting FitRunnable.
     */
    public void fitToView() {
        float widthRatio = ((float) view.getWidth() / editor.getWidth());
        float heightRatio = ((float) view.getHeight() / editor.getHeight());
        heightRatio = widthRatio > heightRatio ? heightRatio : widthRatio;
        if (viewport.scale == 0) {
            viewport.scale = heightRatio;
            viewport.centerX = editor.getWidth() / 2;
            viewport.centerY = editor.getHeight() / 2;
        }

        offsetX = 0;
        offsetY = 0;
        if (editor.getWidth() * heightRatio != view.getWidth()) {
            offsetX =
                    0.5f - editor.getWidth() * heightRatio / view.getWidth() / 2;
        }
        if (editor.getHeight() * heightRatio != view.getHeight()) {
            offsetY =
                    0.5f - editor.getHeight() * heightRatio / view.getHeight() / 2;
        }
        fitScale = heightRatio;
        minScale = heightRatio * 1.0f;
        stepScale = heightRatio * 0.5f;
        maxScale = heightRatio * 4.0f;
        pinchScale = heightRatio * 6.0f;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Touch Event
    //
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onTouch(View view, final MotionEvent event) {
        // Every event is consumed, including those that arrive while touch is disabled or no
        // editor is set.
        if (!this.view.isTouchEnabled() || editor == null) {
            return true;
        }
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() == 1) {
            if (callback != null && callback.isPanMode()) {
                handlePanTouch(event);
            } else {
                handleSelectTouch(event);
                dispatchMappedEvent(event);
            }
        } else {
            // Multi-pointer events never reach handleSelectTouch. The stroke-end callback is sent
            // only when no single-finger stroke is in progress.
            if (!touching && callback != null) {
                if (!isExtendMode()) {
                    callback.onSelectStroke(false);
                } else {
                    callback.onExtendStroke(false);
                }
            }
        }
        return true;
    }

    // interaction data
    final Viewport viewport = new Viewport();
    /**
     * Set from ACTION_DOWN until up or cancel in both the pan and select handlers.
     */
    boolean touching = false;
    private boolean editable = false;
    private boolean selecting = false;
    private RegionOption lastRegion = null;
    // interaction variables
    private int downX = 0;
    private int downY = 0;
    /**
     * lastX and lastY hold screen coordinates in select strokes and image coordinates in pan
     * strokes.
     */
    private int lastX = 0;
    private int lastY = 0;
    float density = 1.0f;
}
