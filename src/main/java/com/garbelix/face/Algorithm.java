/*
 * Declares static entry points into a native library for face retouching and whole-photo
 * adjustments, with no Java logic between caller and native code. Most methods return void and
 * take Bitmap arguments, so any output they produce can only come back through those bitmaps.
 * nativeGetPouchMaskPointsAndRect and nativeGetEyeLocation are the only ones that return data, as
 * int arrays. The class keeps no state of its own.
 */
package com.garbelix.face;

import android.graphics.Bitmap;

public class Algorithm {
		
	/**
	 * The constructor does nothing, and every other member is static, so an instance adds nothing
	 * over calling the methods on the class.
	 */
	public Algorithm(){}
	
	public native static void nativeStartTimer(final String strKey);
	
	public native static void nativePauseTimer(final String strKey);
	
	public native static void nativePrintTime();
	
	public native static void nativeClear();

	/**
	 * 设置原图的数据
	 * @param data RGBA数据，Bitmap.Config.ARGB_8888
	 * @param nWidth
	 * @param nHeight
	 */
	public native static void nativeSetMask(final byte[] data,int nWidth, int nHeight,final int nType);
	
	/**
	 * Takes only a destination bitmap, unlike nativeSetMask, which takes raw bytes with explicit
	 * width, height and a type code.
	 */
	public native static void nativeSetPerfectSkinMask(final Bitmap dstBmp);

	public native static void nativeSlimFace(final Bitmap bitmap,final MRect _rect,final double dbTanRatioLower,final int nFaceAngle);
	
	public native static void nativeSkinColorAndTone(final Bitmap dstBmp,final double dbToneOffset,final double dbColourStrength,
			  final MRect leftRect,final MRect rightRect,final MRect smileRect,final MRect mouthRect);

	/**
	 * Combines the parameters of nativeSlimFace and nativeEnlargeEye: a slimming ratio and face
	 * angle plus an enlargement amount and one rectangle per eye.
	 */
	public native static void nativeSlimFaceAndEnlargeEye(final Bitmap bitmap,final double dbTanRatioLower,final double dbEnlargeEye,
			final MRect leftEyeEnlargeRect,final MRect rightEyeEnlargeRect, final MRect faceRect, final int nFaceAngle);

	public native static void nativeGlobalWhiten(final Bitmap bitmap,final double dbLuminanceOffset);
	
	public native static void nativeSetFaceFlash(final byte[] data);
	
	public native static void nativeFaceFlash(final Bitmap bitmap,final int nFlashType,final double dbMotionEye);

	public native static void nativeLightEye(final Bitmap dstBmp,final Bitmap glBitmap, final MRect leftEye,final MRect rightEye, final double stdSize);
	
	public native static void nativeEnlargeEye(final Bitmap bitmap,final MRect leftEye,final MRect rightEye, double stdSize);

	/**
	 * The overload with a single bitmap and two eye rectangles; Java picks between the two forms
	 * by argument list.
	 */
	public native static void nativeLightPouch(final Bitmap srcBmp,final MRect leftEye,final MRect rightEye,final double stdSize);

	/**
	 * The longer overload adds two more bitmaps, four corner rectangles and a point count.
	 */
	public native static void nativeLightPouch(final Bitmap dstBitmap, final Bitmap glBitmap,final Bitmap glSelectBitmap,
			final MRect leftEyeRect,final MRect rightEyeRect, final double stdSize,final MRect leftTopRect, final MRect leftBottomRect,
			final MRect rightTopRect,final MRect rightBottomRect,final int pointNum);
	
	
	/**
	 * Takes the full point array and both eye rectangles and returns a new int array.
	 */
	public native static int[] nativeGetPouchMaskPointsAndRect(int[] allPoint, MRect leftEye, MRect rightEye);

	public native static void nativeTemperature(final Bitmap bitmap,final double dbTemperature);
	
	public native static void nativeSmoothSkinFull(final Bitmap dstBmp,final double dbWeight, final int nPointNum);
	public native static void nativeSmoothSkin2(final Bitmap bitmap,final double dbDarkCircle);
	
	/**
	 * Both contrast methods share the same signature and take a float amount rather than a double.
	 */
	public native static void nativeAutoContrast(final Bitmap dstBmp, final float dbContract);
	public native static void nativeAutoContrastForMenghua(final Bitmap dstBmp, final float dbContract);
	
	public native static void nativeCleanUp();
	public native static void nativeAddWarmToface(final Bitmap dstBmp,final float cut,final float intensity,final float lipstick, final float dark,final float softlightBlend, final float linearfillBlend, float hue);
	public native static int[] nativeGetEyeLocation(int[] allPoint, final Bitmap bitmap, MRect leftEyeRect, MRect rightEyeRect);
	/**
	 * Takes a source bitmap, a mask bitmap and a destination bitmap, together with the face
	 * rectangle.
	 */
	public native static void nativeRemoveMoles(final Bitmap bitmap, final Bitmap maskBitmap,final Bitmap dstBitmap, final MRect faceRect);
	//选择雀斑像素
	public native static void nativeSelectMoles(final Bitmap bitmap,final MRect faceRect,final double stdSize);

}
