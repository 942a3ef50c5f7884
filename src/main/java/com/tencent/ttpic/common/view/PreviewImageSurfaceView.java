/*
 * Shows one bitmap on a transparent surface and, while a finger is on the image, draws a magnified
 * inset of the area under it in a square frame at the image's top-left or top-right corner.
 * setImageBitmap relies on mWidth and mHeight from onLayout: it fits the image, builds the frame,
 * clip and clamp rectangles, and paints the first frame. Touch events are copied into a shared
 * field under the holder's lock. A thread started in surfaceCreated redraws from that field until
 * surfaceDestroyed clears the running flag.
 */
package com.tencent.ttpic.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.ttpic.R;
import com.tencent.ttpic.util.DateUtils;

public class PreviewImageSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	
	private static final String TAG = PreviewImageSurfaceView.class.getSimpleName();
    private SurfaceHolder mHolder;
    
    private Context mContext;
    /**
     * Volatile because the surface callbacks write it and the render thread reads it.
     */
    private volatile boolean mIsRunning;
    /**
     * mEvent is written by onTouchEvent; mCurEvent holds it for the current render pass.
     */
    private MotionEvent mEvent, mCurEvent;
    private Bitmap mBitmap;
    private Paint mPaint;

    private float mImageW, mImageH, mWidth, mHeight;
    /**
     * Frame rects are the squares the border is stroked on; preview rects are the same squares
     * inset by half the stroke and used as the clip, so the zoomed image leaves the border
     * visible; the Real pair points at the corner in use.
     */
    private RectF mImageRectF, mPreviewLeftRectF, mPreviewRightRectF, mRealPreviewRectF, mPreviewFrameLeftRectF, mPreviewFrameRightRectF, mRealPreviewFrameRectF, mTouchRestrictRectF;
    private float mScaleFactor, mTranslateDx, mTranslateDy;
    private int mScreenLocX, mScreenLocY;
    
    private float mZoomFactor = 1.5f;
    private float mRadius = 10f;
    
    private float mStrokeWidth = 5;
    private float mPreviewSize;
	
    public PreviewImageSurfaceView(Context context) {
        this(context, null);
    }
	
    public PreviewImageSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
    public PreviewImageSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mHolder = this.getHolder();
        mHolder.addCallback(this);
        // 设置surfaceview透明背景
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        mPreviewSize = mContext.getResources().getDimension(R.dimen.zoom_image_preview_size);
    }
    
    private void clearCanvas(Canvas canvas) {
        // CLEAR wipes the transparent surface, and the mode is then set to SRC so later draws
        // replace pixels instead of blending.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }
    
    private void drawBitmap(Canvas canvas) {
    	canvas.save();
        Matrix matrix = new Matrix();
        // Scale comes first, then translate, so the offsets are in view pixels and centre the
        // fitted image.
        matrix.postScale(mScaleFactor, mScaleFactor);
        matrix.postTranslate(mTranslateDx, mTranslateDy);
        canvas.drawBitmap(mBitmap, matrix, mPaint);
        canvas.restore();
    }
    
    private void drawPreview(Canvas canvas, float touchX, float touchY) {
        canvas.save();
        // A touch inside one corner's frame moves the inset to the opposite corner so it never
        // sits under the finger; elsewhere the previous corner stays, with the left one used
        // first.
        if (mPreviewFrameLeftRectF.contains(touchX, touchY)) {
        	mRealPreviewRectF = mPreviewRightRectF;
        	mRealPreviewFrameRectF = mPreviewFrameRightRectF;
        }
        else if (mPreviewFrameRightRectF.contains(touchX, touchY)) {
        	mRealPreviewRectF = mPreviewLeftRectF;
        	mRealPreviewFrameRectF = mPreviewFrameLeftRectF;
        }
        else {
        	if (mRealPreviewRectF == null || mRealPreviewFrameRectF == null) {
        		mRealPreviewRectF = mPreviewLeftRectF;
        		mRealPreviewFrameRectF = mPreviewFrameLeftRectF;
        	}
        }
        // draw rect of preview
        canvas.drawRect(mRealPreviewFrameRectF, mPaint);
        float image_center_x = (mRealPreviewFrameRectF.left+mRealPreviewFrameRectF.right)/2;
        float image_center_y = (mRealPreviewFrameRectF.top+mRealPreviewFrameRectF.bottom)/2;
        canvas.clipRect(mRealPreviewRectF);
        Matrix matrix = new Matrix();
        matrix.postScale(mScaleFactor, mScaleFactor);
	    // Clamping keeps the zoomed window inside the image; the margin is half the preview size
	    // divided by the zoom, e.g. size 150 and zoom 1.5 give 50 px from each edge.
	    if (touchX < mTouchRestrictRectF.left) {
	    	touchX = mTouchRestrictRectF.left;
	    }
	    else if (touchX > mTouchRestrictRectF.right) {
	    	touchX = mTouchRestrictRectF.right;
	    }
	    if (touchY < mTouchRestrictRectF.top) {
	    	touchY = mTouchRestrictRectF.top;
	    }
	    else if (touchY > mTouchRestrictRectF.bottom) {
	    	touchY = mTouchRestrictRectF.bottom;    
	    }
	    // Shifts the image so the touch point lands on the frame centre, then zooms around that
	    // centre, where the circle marks the touched spot.
	    matrix.postTranslate(image_center_x-touchX+mTranslateDx, image_center_y-touchY+mTranslateDy);
	    matrix.postScale(mZoomFactor, mZoomFactor, image_center_x, image_center_y);
        canvas.drawBitmap(mBitmap, matrix, mPaint);
        canvas.drawCircle(image_center_x, image_center_y, mRadius, mPaint);
        canvas.restore();
    }
    
    /*
     * if touch point is inside image, draw points and bitmap of preview
     */
    private void drawViewWithPreview(Canvas canvas, float touchX, float touchY) {
        clearCanvas(canvas);
        drawBitmap(canvas);
        // Touch values are raw screen coordinates, so the view's screen position is subtracted to
        // get view coordinates.
        drawPreview(canvas, touchX-mScreenLocX, touchY-mScreenLocY);
        canvas.drawCircle(touchX-mScreenLocX, touchY-mScreenLocY, mRadius, mPaint);
    }
    
    @Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed) {
			// surfaceView width and height
			mWidth = getWidth();
			mHeight = getHeight();
			// location of the view on screen, subtracted from touch coordinates
			int[] location = new int[2];
			getLocationOnScreen(location);
			mScreenLocX = location[0];
			mScreenLocY = location[1];
		}
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
		synchronized (mHolder) {
			// Only a copy of the latest event is kept, since the framework recycles the event. The
			// render thread reads it under the same lock, so events faster than frames are dropped.
			mEvent = MotionEvent.obtain(event);
		}
    	return true;
    }
	
    @Override
    public void run() {
    	while (mIsRunning) {
			synchronized (mHolder) {
				long startTime = System.currentTimeMillis();
				if (mEvent == null) {
					// Until the first touch arrives the loop spins, and continue releases the lock
					// on each pass.
					continue;
				}
				// The last event is never cleared, so each pass redraws it until a newer copy
				// replaces it.
				mCurEvent = mEvent;
				float touchX = mCurEvent.getRawX();
    			float touchY = mCurEvent.getRawY();
    			if (mIsRunning) {
		            switch (mCurEvent.getActionMasked()) {
		            case MotionEvent.ACTION_DOWN:
	            		Canvas canvasDown = mHolder.lockCanvas();
		                // A locked canvas is always posted, even when the surface is going away.
		                if (canvasDown != null) {
							// Inside the image the scene is drawn with the inset; outside it only
							// the plain fitted bitmap is drawn.
							if (mImageRectF.contains(touchX-mScreenLocX, touchY-mScreenLocY)) {
		                    	drawViewWithPreview(canvasDown, touchX, touchY);
		                    }
		                    else {
		                        clearCanvas(canvasDown);
		                        drawBitmap(canvasDown);
		                    }
		                    mHolder.unlockCanvasAndPost(canvasDown);
		                }
		                break;
		            case MotionEvent.ACTION_MOVE:
	            		Canvas canvasMove = mHolder.lockCanvas();
		                if (canvasMove != null) {
		                    if (mImageRectF.contains(touchX-mScreenLocX, touchY-mScreenLocY)) {
		                    	drawViewWithPreview(canvasMove, touchX, touchY);
		                    }
		                    else {
		                        clearCanvas(canvasMove);
		                        drawBitmap(canvasMove);
		                    }
		                    mHolder.unlockCanvasAndPost(canvasMove);
		                }
		                break;
		            // Lifting the finger restores the plain image, and the case then falls into
		            // the empty default.
		            case MotionEvent.ACTION_UP:
	            		Canvas canvasUp = mHolder.lockCanvas();
		                if (canvasUp != null) {
		                    clearCanvas(canvasUp);
		                    drawBitmap(canvasUp);
		                    mHolder.unlockCanvasAndPost(canvasUp);
		                }
		            default:
		            }
	                long elapseTime = DateUtils.getElapsedTime(startTime);
	                // Pads each pass to about 50 ms by yielding, which caps redraws near 20 per
	                // second; the lock stays held while waiting.
	                if (elapseTime <= 50) {
	                	while (elapseTime <= 50) {
	                		elapseTime = System.currentTimeMillis() - startTime;
	                		Thread.yield();
	                	}
	                }
    			}
    			else {
    				break;
    			}
			}
    	}
    }
	
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
    	// A new render thread starts each time the surface is created and ends once mIsRunning
    	// turns false.
    	mIsRunning = true;
    	Thread thread = new Thread(this);
    	thread.start();
    }
    
    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
    	mIsRunning = false;
    }
    
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}
	
	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mImageW = mBitmap.getWidth();
        mImageH = mBitmap.getHeight();
        float widthRatio = mWidth/mImageW;
        float heightRatio = mHeight/mImageH;
        // When the view is larger than the image both ways, the larger ratio scales the image up
        // to fill the view, possibly cropping it; otherwise the smaller ratio fits it inside. E.g.
        // a 1080x1920 view and a 540x1280 image give ratios 2 and 1.5, so 2 is used.
        if (widthRatio > 1 && heightRatio > 1) {
        	mScaleFactor = Math.max(widthRatio, heightRatio);
        }
        else {
	        mScaleFactor = Math.min(widthRatio, heightRatio);
        }
        float imageWidth = mImageW*mScaleFactor;
        float imageHeight = mImageH*mScaleFactor;
        // Centres the scaled image; a negative value means that side overflows the view.
        mTranslateDx = (mWidth-mImageW*mScaleFactor)/2;
        mTranslateDy = (mHeight-mImageH*mScaleFactor)/2;
        // init left PreviewFrameRect and right PreviewFrameRect
        mPreviewFrameLeftRectF = new RectF(mTranslateDx, mTranslateDy, mTranslateDx+mPreviewSize, mTranslateDy+mPreviewSize);
        mPreviewFrameRightRectF = new RectF(mTranslateDx+imageWidth-mPreviewSize, mTranslateDy, mTranslateDx+imageWidth, mTranslateDy+mPreviewSize);
        // init left PreviewRect and right PreviewRect
        mPreviewLeftRectF = new RectF(mPreviewFrameLeftRectF);
        mPreviewLeftRectF.inset(mStrokeWidth/2, mStrokeWidth/2);
        mPreviewRightRectF = new RectF(mPreviewFrameRightRectF);
        mPreviewRightRectF.inset(mStrokeWidth/2, mStrokeWidth/2);
        // init imageRectF
		mImageRectF = new RectF(mTranslateDx, mTranslateDy, mTranslateDx+imageWidth, mTranslateDy+imageHeight);
		mTouchRestrictRectF = new RectF();
		mTouchRestrictRectF.left = mTranslateDx+mPreviewSize/(mZoomFactor*2);
		mTouchRestrictRectF.right = imageWidth+mTranslateDx-mPreviewSize/(mZoomFactor*2);
		mTouchRestrictRectF.top = mTranslateDy+mPreviewSize/(mZoomFactor*2);
		mTouchRestrictRectF.bottom = imageHeight+mTranslateDy-mPreviewSize/(mZoomFactor*2);
		
		// 使用surfaceview显示单张图片
		synchronized (mHolder) {
			// Draws once right away, because the render thread only repaints after a touch
			// arrives.
			Canvas canvas = mHolder.lockCanvas();
			clearCanvas(canvas);
			drawBitmap(canvas);
			mHolder.unlockCanvasAndPost(canvas);
		}
	}
	
	public void setZoomFactor(float zoomFactor) {
		// Takes effect on the next inset frame, but the clamp rectangle keeps the factor from the
		// last setImageBitmap.
		this.mZoomFactor = zoomFactor;
	}

}
