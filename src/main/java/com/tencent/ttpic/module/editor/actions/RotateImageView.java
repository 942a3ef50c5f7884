/*
 * Turns the photo on screen from horizontal drags and keeps the turn and offsets for the caller.
 * Touch moves, rotate() and translate() each change the angle or offsets and then rebuild the
 * image matrix through updateMatrix. updateMatrix stretches the drawable to the view and applies
 * getFinalMatrix on top. Presses and lifts go to the RotateHandler as messages, with the lift's
 * message sent 300 ms late. The package-private onStartMessage and onStopMessage switch the grid
 * on and off.
 */
package com.tencent.ttpic.module.editor.actions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The photo in free rotate: dragging across it works the rotate handle, turning the photo about
 * its centre by a quarter degree a pixel, with a grid shown while the handle is held. The turn and
 * any move are kept as a matrix in view coordinates.
 */
public class RotateImageView extends ImageView {

    /**
     * A 40 px drag turns the photo by 10 degrees.
     */
    private static final float DEGREES_PER_PIXEL = 0.25f;

    private static final int GRID_LINES = 3;

    final RotateHandler handler = new RotateHandler(this);

    int lastMessage;

    private float angle;

    private float offsetX;

    private float offsetY;

    private float lastTouchX;

    /**
     * While this is set, touches are refused, so drags cannot change the angle during the
     * animation.
     */
    private boolean animating;

    private boolean showGrid;

    private RotateListener rotateListener;

    private final Paint gridPaint = new Paint();

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(1);
    }

    public void setHandleRotateListener(RotateListener listener) {
        rotateListener = listener;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /** Turns further by the angle. */
    public void rotate(int degrees) {
        angle += degrees;
        updateMatrix();
    }

    public void translate(float x, float y) {
        offsetX += x;
        offsetY += y;
        updateMatrix();
    }

    public void reset() {
        angle = 0;
        offsetX = 0;
        offsetY = 0;
        updateMatrix();
    }

    /** The turn and move in view coordinates. */
    public Matrix getFinalMatrix() {
        Matrix matrix = new Matrix();
        // The rotation about the view's centre comes before the offset, so the offset moves the
        // turned photo without shifting its pivot. Positive degrees turn clockwise on screen.
        matrix.setRotate(angle, getWidth() / 2f, getHeight() / 2f);
        matrix.postTranslate(offsetX, offsetY);
        return matrix;
    }

    void onStartMessage() {
        showGrid = true;
        invalidate();
    }

    void onStopMessage() {
        showGrid = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both the fit scale and the rotation pivot depend on the view's size, so the matrix is
        // rebuilt on every resize.
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (animating) {
            // Returning false leaves the gesture to other views.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                handler.sendEmptyMessage(4097);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastTouchX;
                lastTouchX = event.getX();
                // The listener gets the raw pixel distance dx, not the degrees added.
                angle += dx * DEGREES_PER_PIXEL;
                updateMatrix();
                if (rotateListener != null) {
                    rotateListener.onRotate(dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.sendEmptyMessageDelayed(4098, 300);
                return true;
            default:
                return true;
        }
    }

    /** Fits the photo to the view, then turns and moves it. */
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        // Skipped until there is a drawable with a width and the view has been laid out; this also
        // keeps the width scale from dividing by zero.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        // Width and height scale separately, so the drawable fills the view exactly: for example,
        // 1000x500 into 500x300 scales by 0.5 and 0.6.
        matrix.setScale((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        matrix.postConcat(getFinalMatrix());
        setImageMatrix(matrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showGrid) {
            for (int i = 1; i <= GRID_LINES; i++) {
                // Three lines each way split the view into quarters: a 400 px wide view gets
                // vertical lines at 100, 200 and 300.
                float x = getWidth() * i / (GRID_LINES + 1f);
                float y = getHeight() * i / (GRID_LINES + 1f);
                canvas.drawLine(x, 0, x, getHeight(), gridPaint);
                canvas.drawLine(0, y, getWidth(), y, gridPaint);
            }
        }
    }
}
