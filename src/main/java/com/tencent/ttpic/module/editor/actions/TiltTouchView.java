/*
 * Draws and edits the tilt-shift focus area held in a TiltTag. The centre is stored as a fraction
 * of the photo's drawn rectangle, and the radius as a fraction of that rectangle's shorter side.
 * onTouchEvent changes the tag from the differences between one event and the next, kept in lastX,
 * lastY, lastSpan and lastAngle, then invalidates so onDraw redraws the shape. onDraw places the
 * shape using photoRect, which is recomputed from the PhotoView on every call. The updater and
 * TiltHandler are both built with this view; touch posts the updater during a drag and sends the
 * handler numbered messages on set-up, on double tap and on release.
 */
package com.tencent.ttpic.module.editor.actions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.util.param.TiltTag;

/**
 * Shows the focus area of a tilt-shift blur over the photo: one finger moves it, two scale and
 * turn it, a double tap resets it. The listener is told of changes at most every UPDATE_INTERVAL
 * while the fingers move, and with isUnDuring true when they lift; the area fades once left alone.
 */
public class TiltTouchView extends View {

    /**
     * Milliseconds between posts of the updater while a finger moves, measured against
     * lastUpdateTime with System.currentTimeMillis.
     */
    private static final long UPDATE_INTERVAL = 100;

    /**
     * Set true on down and false on up or cancel.
     */
    boolean touching;

    boolean animationStarted;

    final Animation showAnimation = new AlphaAnimation(0, 1);

    /**
     * Fades to a fifth of full opacity instead of to nothing. Because of the start offset set in
     * the constructor, the fade begins one second after the animation starts.
     */
    final Animation hideAnimation = new AlphaAnimation(1, 0.2f);

    /**
     * Grows from 80% to full size about the view's own centre.
     */
    final Animation resetAnimation = new ScaleAnimation(0.8f, 1, 0.8f, 1, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);

    TiltListener tiltListener;

    final Time time = new Time();

    final Handler handler = new TiltHandler(this);

    /**
     * Starts at 0, so the first move of the view's life always posts the updater.
     */
    long lastUpdateTime;

    private final Runnable updater = new TiltTimeUpdater(this);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final GestureDetector doubleTap;

    private PhotoView photoView;

    /**
     * Never null, because setInitTag replaces null with a new TiltTag.
     */
    private TiltTag tag = new TiltTag();

    private float lastX;

    private float lastY;

    /**
     * Is 0 after a one-finger event, so the first event after a second finger lands only records
     * the span and does not scale.
     */
    private float lastSpan;

    private float lastAngle;

    public TiltTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All three animations last 300 ms and keep their end state, so the view stays at the
        // faded or full alpha after they finish.
        for (Animation animation : new Animation[] {showAnimation, hideAnimation, resetAnimation}) {
            animation.setDuration(300);
            animation.setFillAfter(true);
        }
        hideAnimation.setStartOffset(1000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        // A double tap resets centre, radius, angle and state to those of a fresh TiltTag, but
        // keeps mode, enabled and the tag's other fields.
        doubleTap = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                resetTag();
                handler.sendEmptyMessage(2);
                return true;
            }
        });
    }

    public void setPhotoView(PhotoView photoView) {
        this.photoView = photoView;
    }

    /** The area shown and changed; the view's own object. */
    public TiltTag getCurrentTag() {
        return tag;
    }

    /** Shows the tag, or a new one in its start state for null. */
    public void setInitTag(TiltTag initTag) {
        // getCurrentTag returns this same object, so callers holding the previous tag no longer
        // see changes.
        tag = initTag != null ? initTag : new TiltTag();
        // Forced on so onDraw draws even a tag that was passed in disabled.
        tag.enabled = true;
        handler.sendEmptyMessage(1);
    }

    /** 1 a circle, 2 a band, 3 an ellipse. */
    public void setMode(int mode) {
        // Any value other than 1 or 2 is drawn as the ellipse by onDraw.
        tag.mode = mode;
    }

    public void setListener(TiltListener listener) {
        tiltListener = listener;
    }

    private void resetTag() {
        // The start values come from a fresh TiltTag, so TiltTag's constructor alone decides them.
        TiltTag start = new TiltTag();
        tag.centerX = start.centerX;
        tag.centerY = start.centerY;
        tag.radius = start.radius;
        tag.angle = start.angle;
        tag.state = 0;
        invalidate();
    }

    /** The photo as it is drawn, in this view's pixels (it lies over the photo view). */
    private RectF photoRect() {
        Matrix toView = new Matrix();
        // Inverting first matters: TouchView.mapToImage uses this matrix to go from view to image,
        // so its inverse brings the photo's bounds into view pixels. photoView must be set before
        // any touch or draw reaches here.
        photoView.getTransformMatrix().invert(toView);
        RectF rect = photoView.getPhotoBounds();
        toView.mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Declining the down means the rest of the gesture is not delivered here either.
        if (tiltListener == null) {
            return false;
        }
        // The detector sees every event before the switch, so a double tap still resets even
        // though its downs and ups also pass through below.
        doubleTap.onTouchEvent(event);
        RectF photo = photoRect();
        float x = event.getX();
        float y = event.getY();
        boolean two = event.getPointerCount() > 1;
        // Distance and direction run from the first pointer to pointer 1; for fingers at (0,0) and
        // (30,40) the span is 50 and the angle about 53.13 degrees. Both are 0 with one finger.
        float span = two ? (float) Math.hypot(event.getX(1) - x, event.getY(1) - y) : 0;
        float angle = two ? (float) Math.toDegrees(Math.atan2(event.getY(1) - y, event.getX(1) - x)) : 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // Drops any fade, so the area shows at full opacity while touched.
                clearAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                // An empty rectangle would divide by a zero width or height below.
                if (photo.isEmpty()) {
                    break;
                }
                if (two && lastSpan > 0) {
                    // Scales by the ratio of spans: radius 0.3 with the span going from 100 to 120
                    // becomes 0.36. The result is clamped to between 0.05 and 1.
                    tag.radius = Math.max(0.05f, Math.min(1, tag.radius * span / lastSpan));
                    tag.angle += angle - lastAngle;
                } else if (!two) {
                    // A drag is a fraction of the photo's width: 50 px on a 500 px wide photo
                    // moves centerX by 0.1. Both coordinates are kept between 0 and 1.
                    tag.centerX = Math.max(0, Math.min(1, tag.centerX + (x - lastX) / photo.width()));
                    tag.centerY = Math.max(0, Math.min(1, tag.centerY + (y - lastY) / photo.height()));
                }
                tag.state = 1;
                invalidate();
                long now = System.currentTimeMillis();
                // Throttles the updater to at most one post per UPDATE_INTERVAL; the tag itself
                // changes on every move.
                if (now - lastUpdateTime >= UPDATE_INTERVAL) {
                    lastUpdateTime = now;
                    post(updater);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // A queued update is dropped, and the listener is instead called directly with
                // true.
                removeCallbacks(updater);
                tiltListener.onTiltChanged(true);
                handler.sendEmptyMessage(3);
                break;
            default:
                break;
        }
        // Stored after every action, the down included, so the first move measures from the down
        // point.
        lastX = x;
        lastY = y;
        lastSpan = span;
        lastAngle = angle;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!tag.enabled || photoView == null) {
            return;
        }
        RectF photo = photoRect();
        // With an 800 x 600 photo on screen and radius 0.25, r is 0.25 x 600 = 150 px.
        float r = tag.radius * Math.min(photo.width(), photo.height());
        canvas.save();
        // Moves the origin to the area's centre before rotating, so the shapes below are drawn
        // about it at the tag's angle.
        canvas.translate(photo.left + tag.centerX * photo.width(), photo.top + tag.centerY * photo.height());
        canvas.rotate(tag.angle);
        if (tag.mode == 1) {
            canvas.drawCircle(0, 0, r, paint);
        } else if (tag.mode == 2) {
            // Each line reaches width plus height to both sides, long enough to cross the whole
            // view at any angle; the band between them is 2r wide.
            canvas.drawLine(-getWidth() - getHeight(), -r, getWidth() + getHeight(), -r, paint);
            canvas.drawLine(-getWidth() - getHeight(), r, getWidth() + getHeight(), r, paint);
        } else {
            // Four r wide and two r tall before rotation.
            canvas.drawOval(new RectF(-2 * r, -r, 2 * r, r), paint);
        }
        canvas.restore();
    }
}
