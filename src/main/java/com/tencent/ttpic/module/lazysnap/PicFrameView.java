/*
 * Shows a bitmap in a rotatable frame that the user drags, pinches, scales and rotates with a
 * corner handle, or mirrors with a second handle. picMatrix places the picture and frameMatrix
 * maps the frame corners from srcPoints into dstPoints, which drive drawing, hit tests and the
 * pivot. setup must run before drawing or touch, since it builds paint, points, matrices and
 * icons. A touch-down stores the target in the shared LazySnapState.touchTarget, moves transform
 * both matrices, and lifting snaps near-right angles and handles taps.
 */
package com.tencent.ttpic.module.lazysnap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.ttpic.R;

public class PicFrameView
  extends View
{
  private static final String TAG = PicFrameView.class.getSimpleName();
  /**
   * Called after visible changes during touch handling and used without a null check, so it must
   * be set before the first touch.
   */
  private RedrawListener redrawListener;
  /**
   * Start of the current gesture; the handle hit test and the tap test both measure from it.
   */
  private float downX;
  private float downY;
  float lastX;
  float lastY;
  /**
   * Length of the previous handle or pinch vector; zero means no previous sample, so the next move
   * only records values.
   */
  float lastDistance;
  /**
   * Previous vectors: handle from the center, then between the two pinch fingers, then the pinch
   * midpoint.
   */
  float lastVectorX;
  float lastVectorY;
  float lastPinchX;
  float lastPinchY;
  float lastMidX;
  float lastMidY;
  /**
   * Half the display density, so icons and their touch radius grow with screen density.
   */
  private float iconScale;
  /**
   * onDraw draws the picture only while this is set; drags, pinches and flips set it.
   */
  private boolean willDrawBitmap;
  private Rect frameRect;
  private Point center;
  private Matrix frameMatrix;
  private Matrix picMatrix;
  /**
   * Corners as x,y pairs: top-left, top-right, bottom-right, bottom-left. srcPoints stay fixed;
   * dstPoints hold their mapped positions.
   */
  private float[] srcPoints;
  private float[] dstPoints;
  private float iconRadius;
  /**
   * Cumulative scale, kept between 0.125 and 8 by scale(); rotation is kept within 0 to 360 by
   * addRotation.
   */
  private float scaleFactor;
  private float rotation;
  /**
   * Frame and icons are drawn only while focused.
   */
  private boolean focused;
  private Paint framePaint;
  private float frameLineWidth;
  private Bitmap bitmap = null;
  private BitmapDrawable scaleNormalIcon = null;
  private BitmapDrawable scalePressedIcon = null;
  private BitmapDrawable flipNormalIcon = null;
  private BitmapDrawable flipPressedIcon = null;
  
  public PicFrameView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  private void initPaint()
  {
    this.framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.framePaint.setColor(0xFFEEEEEE);
    this.framePaint.setStyle(Paint.Style.STROKE);
    // getStrokeWidth also stores the width in frameLineWidth, which drawFrame reads.
    this.framePaint.setStrokeWidth(getStrokeWidth());
  }
  
  private void updateCenter()
  {
    // The midpoint of the top-left and bottom-right corners is the center of any mapped rectangle;
    // truncated to whole pixels.
    this.center.x = ((int)((this.dstPoints[0] + this.dstPoints[4]) / 2.0F));
    this.center.y = ((int)((this.dstPoints[1] + this.dstPoints[5]) / 2.0F));
  }
  
  private void initPoints()
  {
    this.srcPoints = new float[] { this.frameRect.left, this.frameRect.top, this.frameRect.right, this.frameRect.top, this.frameRect.right, this.frameRect.bottom, this.frameRect.left, this.frameRect.bottom };
    this.dstPoints = new float[8];
    int i = 0;
    while (i < 8)
    {
      this.dstPoints[i] = this.srcPoints[i];
      i += 1;
    }
  }
  
  private float getStrokeWidth()
  {
    // Equals twice the density: at density 3 the line is 6 pixels wide.
    this.frameLineWidth = (4.0F * getResources().getDisplayMetrics().density / 2.0F);
    return this.frameLineWidth;
  }
  
  private void initMatrices()
  {
    // Both matrices start from the same scale and rotation so frame and picture align; scaleFactor
    // and center must be set first.
    this.picMatrix = new Matrix();
    this.picMatrix.setScale(this.scaleFactor, this.scaleFactor);
    this.picMatrix.postRotate(this.rotation, this.center.x, this.center.y);
    this.frameMatrix = new Matrix();
    this.frameMatrix.setScale(this.scaleFactor, this.scaleFactor);
    this.frameMatrix.postRotate(this.rotation, this.center.x, this.center.y);
  }
  
  private void initCenter()
  {
    this.center = new Point(this.frameRect.centerX(), this.frameRect.centerY());
  }
  
  // Returns the rotation that snaps the angle to the nearest multiple of 90 degrees when within 3 degrees of it.
  public float getSnapAngle(float angle)
  {
    float snap = 0.0F;
    float remainder = angle % 90.0F;
    // Only positive remainders snap; an exact multiple of 90 gives 0. Example: 92 leaves 2, giving
    // 90 - 92 = -2; 358 leaves 88, within 3 of 90, giving 360 - 358 = 2.
    if (remainder > 0.0F)
    {
      if (remainder < 3.0F) {
        snap = angle < 90.0F ? 0.0F - angle : angle < 180.0F ? 90.0F - angle : angle < 270.0F ? 180.0F - angle : 270.0F - angle;
      } else if (Math.abs(remainder - 90.0F) < 3.0F) {
        snap = angle < 90.0F ? 90.0F - angle : angle < 180.0F ? 180.0F - angle : angle < 270.0F ? 270.0F - angle : 360.0F - angle;
      }
    }
    return snap;
  }
  
  void updatePoints()
  {
    // dstPoints and center are recomputed from the fixed srcPoints after every frame transform.
    this.frameMatrix.mapPoints(this.dstPoints, this.srcPoints);
    updateCenter();
  }
  
  void flip(float px, float py)
  {
    // Mirrors across the vertical line through px; mirroring turns a rotation r into -r, so
    // rotating by 2r about the center restores the frame's angle. frameMatrix is not touched.
    this.picMatrix.postScale(-1.0F, 1.0F, px, py);
    this.picMatrix.postRotate(2.0F * this.rotation, this.center.x, this.center.y);
    updatePoints();
  }
  
  void rotate(float degrees, float px, float py)
  {
    this.picMatrix.postRotate(degrees, px, py);
    this.frameMatrix.postRotate(degrees, px, py);
    updatePoints();
  }
  
  // Touch targets: 3 = scale/rotate handle, 2 = flip handle, 1 = inside the frame, 0 = outside.
  void hitTest(int x, int y)
  {
    // The bottom-right corner is the scale handle and the top-right the flip handle; a hit is a
    // squared distance from the down point under iconRadius squared. Handles are checked before
    // the frame body.
    if ((this.dstPoints != null) && (Math.pow(this.downX - this.dstPoints[4], 2.0D) + Math.pow(this.downY - this.dstPoints[5], 2.0D) < this.iconRadius * this.iconRadius))
    {
      LazySnapState.touchTarget = 3;
      this.focused = true;
    }
    else if ((this.dstPoints != null) && (Math.pow(this.downX - this.dstPoints[2], 2.0D) + Math.pow(this.downY - this.dstPoints[3], 2.0D) < this.iconRadius * this.iconRadius))
    {
      LazySnapState.touchTarget = 2;
      this.focused = true;
    }
    else
    {
      // mapRect yields the axis-aligned box around the rotated frame; after clear, srcPoints is
      // null and the empty box gives target 0.
      RectF bounds = new RectF();
      if (this.srcPoints != null) {
        this.frameMatrix.mapRect(bounds, new RectF(this.srcPoints[0], this.srcPoints[1], this.srcPoints[4], this.srcPoints[5]));
      }
      if (bounds.contains(x, y))
      {
        LazySnapState.touchTarget = 1;
        this.focused = true;
      }
      else
      {
        LazySnapState.touchTarget = 0;
        this.focused = false;
      }
    }
  }
  
  public void setup(Bitmap bitmap, Rect rect, float scale)
  {
    // Order matters: initCenter needs the frame rect, initMatrices the center and scale,
    // updatePoints the points and matrices, and getFrameIcons needs iconScale.
    setBitmap(bitmap);
    initPaint();
    this.scaleFactor = scale;
    this.iconScale = (getResources().getDisplayMetrics().density / 2.0F);
    setFrameRect(rect);
    initCenter();
    initPoints();
    initMatrices();
    updatePoints();
    getFrameIcons();
    this.rotation = 0.0F;
  }
  
  public void drawFrame(Canvas canvas)
  {
    // Each side joins two mapped corners, with one end offset by half the stroke width.
    canvas.drawLine(this.dstPoints[0], this.dstPoints[1], this.dstPoints[6], this.frameLineWidth / 2.0F + this.dstPoints[7], this.framePaint);
    canvas.drawLine(this.dstPoints[0], this.dstPoints[1], this.frameLineWidth / 2.0F + this.dstPoints[2], this.dstPoints[3], this.framePaint);
    canvas.drawLine(this.dstPoints[2], this.dstPoints[3] - this.frameLineWidth / 2.0F, this.dstPoints[4], this.dstPoints[5], this.framePaint);
    canvas.drawLine(this.dstPoints[4] - this.frameLineWidth / 2.0F, this.dstPoints[5], this.dstPoints[6], this.dstPoints[7], this.framePaint);
  }
  
  public void drawPicture(Canvas canvas, float scaleX, float scaleY, Paint paint)
  {
    if (this.bitmap != null)
    {
      // A copy of picMatrix takes the extra scale, so the view's own placement is unchanged.
      Matrix matrix = new Matrix(this.picMatrix);
      matrix.postScale(scaleX, scaleY);
      canvas.drawBitmap(this.bitmap, matrix, paint);
    }
  }
  
  void resetTouchTarget()
  {
    // -1 marks no active target, distinct from 0 for a touch outside the frame.
    LazySnapState.touchTarget = -1;
  }
  
  void addRotation(float degrees)
  {
    // Wraps once: 350 + 20 gives 370, stored as 10; -5 becomes 355; exactly 360 stays.
    this.rotation += degrees;
    if (this.rotation > 360.0F) {
      this.rotation -= 360.0F;
    } else if (this.rotation < 0.0F) {
      this.rotation += 360.0F;
    }
  }
  
  void translate(float dx, float dy)
  {
    // Both matrices move by the same delta, so the frame stays around the picture.
    this.picMatrix.postTranslate(dx, dy);
    this.frameMatrix.postTranslate(dx, dy);
    updatePoints();
  }
  
  public void scale(float factor, float px, float py)
  {
    // The step is clipped to keep the scale in [0.125, 8]. Example: at 4 a factor of 3 would give
    // 12, so the factor becomes 8 / 4 = 2 and scaleFactor 8.
    if (this.scaleFactor * factor < 0.125F)
    {
      factor = 0.125F / this.scaleFactor;
      this.scaleFactor = 0.125F;
    }
    else if (this.scaleFactor * factor > 8.0F)
    {
      factor = 8.0F / this.scaleFactor;
      this.scaleFactor = 8.0F;
    }
    else
    {
      this.scaleFactor *= factor;
    }
    this.picMatrix.postScale(factor, factor, px, py);
    this.frameMatrix.postScale(factor, factor, px, py);
    updatePoints();
  }
  
  public void drawIcons(Canvas canvas)
  {
    canvas.save();
    // The flip icon sits at the top-right corner, rotated with the frame; scaling by iconScale
    // about a point iconRadius up and left of the corner makes it about 2 * iconRadius wide,
    // centered on the corner.
    canvas.rotate(this.rotation, this.dstPoints[2], this.dstPoints[3]);
    canvas.scale(this.iconScale, this.iconScale, this.dstPoints[2] - this.iconRadius, this.dstPoints[3] - this.iconRadius);
    Matrix matrix = new Matrix();
    matrix.setTranslate(this.dstPoints[2] - this.iconRadius, this.dstPoints[3] - this.iconRadius);
    if (LazySnapState.touchTarget == 2)
    {
      // A recycled icon bitmap is replaced by loading the drawable again before drawing.
      if (this.flipPressedIcon.getBitmap().isRecycled()) {
        this.flipPressedIcon = ((BitmapDrawable)getResources().getDrawable(R.drawable.btn_dialog_horizontal_pressed));
      }
      canvas.drawBitmap(this.flipPressedIcon.getBitmap(), matrix, null);
    }
    else
    {
      if (this.flipNormalIcon.getBitmap().isRecycled()) {
        this.flipNormalIcon = ((BitmapDrawable)getResources().getDrawable(R.drawable.btn_dialog_horizontal_normal));
      }
      canvas.drawBitmap(this.flipNormalIcon.getBitmap(), matrix, null);
    }
    canvas.restore();
    canvas.save();
    // Same placement for the scale icon at the bottom-right corner, which hitTest treats as target
    // 3.
    canvas.rotate(this.rotation, this.dstPoints[4], this.dstPoints[5]);
    canvas.scale(this.iconScale, this.iconScale, this.dstPoints[4] - this.iconRadius, this.dstPoints[5] - this.iconRadius);
    Matrix scaleIconMatrix = new Matrix();
    scaleIconMatrix.setTranslate(this.dstPoints[4] - this.iconRadius, this.dstPoints[5] - this.iconRadius);
    if (LazySnapState.touchTarget == 3)
    {
      if (this.scalePressedIcon.getBitmap().isRecycled()) {
        this.scalePressedIcon = ((BitmapDrawable)getResources().getDrawable(R.drawable.btn_dialog_scale_pressed));
      }
      canvas.drawBitmap(this.scalePressedIcon.getBitmap(), scaleIconMatrix, null);
    }
    else
    {
      if (this.scaleNormalIcon.getBitmap().isRecycled()) {
        this.scaleNormalIcon = ((BitmapDrawable)getResources().getDrawable(R.drawable.btn_dialog_scale_normal));
      }
      canvas.drawBitmap(this.scaleNormalIcon.getBitmap(), scaleIconMatrix, null);
    }
    canvas.restore();
  }
  
  public void drawFrameAndIcons(Canvas canvas)
  {
    drawFrame(canvas);
    drawIcons(canvas);
  }
  
  public boolean isBitmapEmpty()
  {
    return this.bitmap == null;
  }
  
  public void clear()
  {
    // frameMatrix is kept, but with null points hitTest finds nothing and onDraw draws nothing
    // until setup runs again.
    this.focused = false;
    this.bitmap = null;
    this.picMatrix = null;
    this.srcPoints = null;
    this.dstPoints = null;
    this.rotation = 0.0F;
    invalidate();
  }
  
  public void getFrameIcons()
  {
    this.scaleNormalIcon = ((BitmapDrawable)getResources().getDrawable(R.drawable.btn_dialog_scale_normal));
    this.scalePressedIcon = ((BitmapDrawable)getResources().getDrawable(R.drawable.btn_dialog_scale_pressed));
    this.flipNormalIcon = ((BitmapDrawable)getResources().getDrawable(R.drawable.btn_dialog_horizontal_normal));
    this.flipPressedIcon = ((BitmapDrawable)getResources().getDrawable(R.drawable.btn_dialog_horizontal_pressed));
    if (this.scaleNormalIcon != null) {
      // The width is halved in integers before scaling: a 60-pixel icon at density 3 (iconScale
      // 1.5) gives 30 * 1.5 = 45.
      this.iconRadius = ((int)(this.scaleNormalIcon.getIntrinsicWidth() / 2 * this.iconScale));
    }
  }
  
  public Matrix getmPicMatrix()
  {
    // Returns the live matrix, so changes by the caller move the picture here too.
    return this.picMatrix;
  }
  
  @Override
  public void onDraw(Canvas canvas)
  {
    if (canvas != null)
    {
      super.onDraw(canvas);
      if (this.bitmap != null)
      {
        if (this.willDrawBitmap) {
          canvas.drawBitmap(this.bitmap, this.picMatrix, null);
        }
        if (this.focused) {
          drawFrameAndIcons(canvas);
        }
      }
    }
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // The action is not masked, so pointer-down and pointer-up events for extra fingers fall to
    // default, which starts the distance anew: the handle and the pinch measure different vectors.
    switch (event.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        this.downX = event.getX();
        this.downY = event.getY();
        this.lastX = this.downX;
        this.lastY = this.downY;
        // A new gesture starts with no length, so its first move only records vectors.
        this.lastDistance = 0.0F;
        hitTest((int)this.downX, (int)this.downY);
        invalidate();
        this.redrawListener.onRedraw();
        break;
      case MotionEvent.ACTION_UP:
      {
        float x = event.getX();
        float y = event.getY();
        // On lift, a rotation within 3 degrees of a right angle is snapped to it about the frame
        // center.
        float snap = getSnapAngle(this.rotation);
        if (snap != 0.0F)
        {
          rotate(snap, this.center.x, this.center.y);
          addRotation(snap);
        }
        double dxSquared = Math.pow(x - this.downX, 2.0D);
        // A short press without movement counts as a tap.
        if (Math.pow(y - this.downY, 2.0D) + dxSquared < 100.0D)
        {
          // A tap outside unfocuses, one on the frame or scale handle focuses, one on the flip
          // handle mirrors the picture.
          if (LazySnapState.touchTarget == 0)
          {
            this.focused = false;
          }
          else if ((LazySnapState.touchTarget != 3) && (LazySnapState.touchTarget != 1))
          {
            if (LazySnapState.touchTarget == 2)
            {
              flip((float)this.center.x, (float)this.center.y);
              this.focused = true;
              setWillDrawBitmap(true);
              invalidate();
              this.redrawListener.onRedraw();
            }
          }
          else
          {
            this.focused = true;
          }
        }
        // The target is cleared after each lift, so drawIcons shows the normal icons again.
        resetTouchTarget();
        break;
      }
      case MotionEvent.ACTION_MOVE:
        // One finger: the scale handle rotates and scales about the center and the frame body
        // drags; other targets only record the position.
        if (event.getPointerCount() == 1)
        {
          float x = event.getX();
          float y = event.getY();
          if (LazySnapState.touchTarget == 3)
          {
            // Moves within iconRadius of the center are skipped, since very short vectors turn
            // small finger moves into large angle and scale jumps.
            if (Math.pow(x - this.center.x, 2.0D) + Math.pow(y - this.center.y, 2.0D) < this.iconRadius * this.iconRadius)
            {
              this.focused = true;
              break;
            }
            float dx = x - this.center.x;
            float dy = y - this.center.y;
            float distance = (float)Math.sqrt(dx * dx + dy * dy);
            float lastLength = (float)Math.sqrt(this.lastVectorX * this.lastVectorX + this.lastVectorY * this.lastVectorY);
            if (distance != 0.0F)
            {
              // asin of the cross product over both lengths is the signed angle between the
              // vectors, from -90 to 90 degrees. Example: (100, 0) to (0, 100) gives 10000 /
              // 10000, so 90.
              float angle = (float)(Math.asin((this.lastVectorX * dy - this.lastVectorY * dx) / (lastLength * distance)) * 180.0D / 3.141592653589793D);
              if (this.lastDistance != 0.0F)
              {
                addRotation(angle);
                rotate(angle, this.center.x, this.center.y);
                // Scale is the ratio of lengths: moving the handle from 100 to 120 pixels off
                // center scales by 1.2.
                scale(distance / this.lastDistance, this.center.x, this.center.y);
                invalidate();
                this.redrawListener.onRedraw();
              }
            }
            this.lastDistance = distance;
            this.lastVectorX = dx;
            this.lastVectorY = dy;
          }
          else if (LazySnapState.touchTarget == 1)
          {
            float dx = x - this.lastX;
            float dy = y - this.lastY;
            // Jumps of 180 pixels or more (squared 32400) are not applied, though the position is
            // still recorded.
            if (dx * dx + dy * dy < 32400.0F) {
              translate(dx, dy);
            }
            setWillDrawBitmap(true);
            invalidate();
            this.redrawListener.onRedraw();
          }
          this.lastX = x;
          this.lastY = y;
          break;
        }
        // Two fingers: the picture follows the midpoint, turns by the angle between finger vectors
        // and scales about the midpoint by their length ratio.
        if (event.getPointerCount() == 2)
        {
          this.focused = true;
          float x = event.getX(0);
          float y = event.getY(0);
          float x1 = event.getX(1);
          float y1 = event.getY(1);
          float dx = x - x1;
          float dy = y - y1;
          float distance = (float)Math.sqrt(dx * dx + dy * dy);
          float midX = (x + x1) / 2.0F;
          float midY = (y + y1) / 2.0F;
          float lastLength = (float)Math.sqrt(this.lastPinchX * this.lastPinchX + this.lastPinchY * this.lastPinchY);
          if (distance != 0.0F)
          {
            float angle = (float)(Math.asin((this.lastPinchX * dy - this.lastPinchY * dx) / (lastLength * distance)) * 180.0D / 3.141592653589793D);
            if (this.lastDistance != 0.0F)
            {
              translate((x + x1) / 2.0F - this.lastMidX, (y + y1) / 2.0F - this.lastMidY);
              addRotation(angle);
              rotate(angle, this.center.x, this.center.y);
              scale(distance / this.lastDistance, midX, midY);
              setWillDrawBitmap(true);
              invalidate();
              this.redrawListener.onRedraw();
            }
          }
          // The current vector, length and midpoint become the reference for the next move.
          this.lastDistance = distance;
          this.lastPinchX = dx;
          this.lastPinchY = dy;
          this.lastMidX = ((event.getX(0) + event.getX(1)) / 2.0F);
          this.lastMidY = ((event.getY(0) + event.getY(1)) / 2.0F);
        }
        break;
      default:
        this.lastDistance = 0.0F;
        break;
    }
    // Every event is consumed, so this view keeps receiving the rest of each gesture.
    return true;
  }
  
  public void setBitmap(Bitmap bitmap)
  {
    this.bitmap = bitmap;
  }
  
  public void setFrameRect(Rect rect)
  {
    this.frameRect = rect;
  }
  
  public void setIsFocused(boolean focused)
  {
    this.focused = focused;
  }
  
  public void setRedrawCallback(RedrawListener listener)
  {
    this.redrawListener = listener;
  }
  
  public void setWillDrawBitmap(boolean willDrawBitmap)
  {
    this.willDrawBitmap = willDrawBitmap;
  }
}
