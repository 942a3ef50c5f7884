/*
 * Drives a native lens-flare engine through a long handle that the constructor creates and that
 * release or finalize frees. Callers set a pattern image and an op type, then call processImage,
 * which renders onto the given QImage. Op type 0 takes the lens path and any other value the cross
 * path; without a pattern image nothing is drawn. The light source is set up on the first
 * processImage call and stays set until release. Both paths turn native intermediates into
 * ARGB_8888 bitmaps or float arrays that a GLSL filter renders onto the image. Every public method
 * except setCrossMode and release throws once the handle has been released.
 */
package com.garbelix.lensFlare;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.micro.filter.BaseFilter;
import com.micro.filter.GLSLRender;
import com.micro.filter.QImage;
import com.micro.filter.FloatArrayParam;
import com.micro.filter.FloatParam;
import com.micro.filter.IntParam;
import com.micro.filter.TextureBitmapParam;
import com.micro.filter.RenderTarget;
import com.garbelix.opencv.FilterEngineJNILib;
import com.tencent.util.LogUtil;
import com.tencent.view.BitmapLoader;

public class LensFlareHandle {

	/**
	 * True from construction until release; it stops a second nativeDispose and makes ensureAlive
	 * reject calls after disposal.
	 */
	private boolean initialized;
	
	/**
	 * Both processing paths share this flag, so whichever runs first does the light-source setup.
	 * nativeRefineLabelmapEx therefore runs only when the cross path is the first to process an
	 * image.
	 */
	private boolean lightSourceReady;

	private final long nativeHandle;

	/**
	 * 0 selects the lens path in processImage; any other value selects the cross path.
	 */
	private int opType = 0;

	/**
	 * Has no setter, so the halo width is always clamp(0.5 * 0.8) = 0.4.
	 */
	private float strength = 0.5f;

	/**
	 * 2 selects the native CPU cross renderer; any other value selects the GPU shader.
	 */
	private int crossMode = 2;

	public LensFlareHandle() {
		nativeHandle = nativeLensFlare();
		initialized = true;
		lightSourceReady = false;
	}

	/**
	 * Frees the native engine if the owner never called release; the initialized check keeps this
	 * from disposing twice.
	 */
	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}

	public void setCrossMode(int cm) {
		crossMode = cm;
	}

	/**
	 * Safe to call repeatedly: after the first call, initialized is false and nothing more
	 * happens.
	 */
	public void release() {
		if (initialized) {
			nativeDispose(nativeHandle);
			lightSourceReady = false;
			initialized = false;
		}
	}

	/**
	 * The decoded bitmap is bound to a QImage only for the native update, then unbound and
	 * recycled. If decoding returns null, the current pattern stays unchanged.
	 */
	public void setPatternImage(String path){
		ensureAlive();
		Bitmap bitmap = BitmapLoader.decodeFile(path);
		if(bitmap != null) {
			QImage qImage = QImage.BindBitmap(bitmap);
			nativeUpdatePatternImage(nativeHandle, qImage);
			qImage.UnBindBitmap(bitmap);
			bitmap.recycle();
		}
	}

	/**
	 * The field is assigned before ensureAlive, so the Java-side op type changes even when the
	 * call then throws after release.
	 */
	public void setOpType(int opType) {
		this.opType = opType;
		ensureAlive();
		nativeUpdateOpType(nativeHandle, opType);
	}

	private void ensureAlive() {
		if (!initialized) {
			throw new RuntimeException("use bad addr");
		}
	}

	public boolean hasPatternImage() {
		ensureAlive();
		return nativeGetPatternImage(nativeHandle) != null;
	}
	
	/**
	 * With no pattern image the method returns without touching qImg, which lets later steps use
	 * the pattern without a null check.
	 */
	public void processImage(QImage qImg) {
		ensureAlive();

			QImage img = nativeGetPatternImage(nativeHandle);
			if (img != null) {
				if (opType == 0) {
					processLensImage(qImg);
				} else {
					processCrossImage(qImg);
				}
			}

	}

	public void setCrossNumStrength(float progress) {
		ensureAlive();
		nativeUpdateCrossNumStrength(nativeHandle, progress);
	}

	public void setCrossSizeStrength(float progress) {
		ensureAlive();
		nativeUpdateCrossSizeStrength(nativeHandle, progress);
	}

	/**
	 * Clamps x into [a, b]; for example clamp(1.5, 0.1, 1) returns 1. A NaN x fails both
	 * comparisons and is returned unchanged.
	 */
	static float clamp(float x, float a, float b) {
		return x < a ? a : (x > b ? b : x);
	}

	private void logDebug(String s) {
		LogUtil.debug("test", s);
	}

	/**
	 * Builds a new lens-flare shader on every call with fixed sample count, dispersal and
	 * distortion. Only uHaloWidth depends on strength, and px/py come from the native
	 * preprocessing. The filter and render target are cleared at the end, so no GL state carries
	 * over between calls.
	 */
	private void applyFlareFilter(QImage pPreProcessedLensImg, float offsetxRaw,
			float offsetyRaw) {
		float haloScale = 0.8f;
		int uSamples = 32;
		float uDispersal = 0.3f;
		float uHaloWidth = clamp(strength * haloScale, 0.1f, 1f);
		float uDistortion = 2.0f;

		BaseFilter pFilter = new BaseFilter(GLSLRender.VERTEX_SHADER_DEFAULT, GLSLRender.FRAGMENT_SHADER_LENS_FLARE);

		pFilter.addParam(new IntParam("uSamples", uSamples));
		pFilter.addParam(new FloatParam("uDispersal", uDispersal));
		pFilter.addParam(new FloatParam("uHaloWidth", uHaloWidth));
		pFilter.addParam(new FloatParam("uDistortion", uDistortion));
		pFilter.addParam(new FloatParam("px", offsetxRaw));
		pFilter.addParam(new FloatParam("py", offsetyRaw));

		pFilter.ApplyGLSLFilter(false, pPreProcessedLensImg.getWidth(),
				pPreProcessedLensImg.getHeight());

		RenderTarget renderTarget = new RenderTarget();
		pFilter.RendProcessImage(pPreProcessedLensImg, renderTarget);
		pFilter.ClearGLSL();
		renderTarget.clear();
	}

	/**
	 * The native preprocessing fills outparam with two values that become the shader's px and py.
	 * The returned image belongs to the caller, which must Dispose it, as processLensImage does.
	 */
	private QImage renderWithLightSource(QImage img) {
		float[] outparam = new float[2];
		QImage pPreProcessedLensImg = nativePreProcessLensImgWithLightSource(
				nativeHandle, img, outparam);
		applyFlareFilter(pPreProcessedLensImg, outparam[0], outparam[1]);
		nativeBlurImage(nativeHandle, pPreProcessedLensImg);

		return pPreProcessedLensImg;
	}

	/**
	 * Post-processing returns a new image, so the preprocessed one is disposed here and only the
	 * post-processed image goes back to the caller.
	 */
	private QImage renderWithoutLightSource(QImage img) {
		float[] outparam = new float[2];
		QImage pPreProcessedLensImg = nativePreProcessLensImgNoLightSource(
				nativeHandle, img, outparam);
		applyFlareFilter(pPreProcessedLensImg, outparam[0], outparam[1]);
		QImage pPostProcessedLensImg = nativePostProcessForBg(nativeHandle,
				pPreProcessedLensImg);
		pPreProcessedLensImg.Dispose();
		return pPostProcessedLensImg;
	}

	/**
	 * The scene is initialised before the native light-source setup.
	 */
	private void initLightSource(QImage qImg) {
		FilterEngineJNILib.InitScene();
		nativeInitLightSource(nativeHandle, qImg);
	}

	/**
	 * Light-source setup happens once per handle and uses the first image processed.
	 */
	private void processLensImage(QImage qImg) {
		if(!lightSourceReady){
			initLightSource(qImg);
			lightSourceReady = true;
		}
		if (nativeIsLightSourceExisted(nativeHandle, qImg)) {
			logDebug("processLensImage 1");
			// 有光源的路线
			// lens: /////////////////
			QImage pPostProcessedLensImg = renderWithLightSource(qImg);
			// end lens ///////////////////////

			// light cross ///////////////////
			QImage pCrossImage = qImg.CreateImageFromQImage();
			// The cross layer is drawn into a copy made from qImg, so qImg stays unchanged until
			// the final shader pass.
			nativeLightSourceCrossImgSingle(nativeHandle, pCrossImage);
			// end light cross ////////////////////

			Bitmap pBmpCross = Bitmap.createBitmap(
					pPostProcessedLensImg.getWidth(),
					pPostProcessedLensImg.getHeight(), Bitmap.Config.ARGB_8888);
			// Each intermediate QImage is copied into an ARGB_8888 bitmap and disposed at once;
			// the bitmaps then feed the blend shader as textures 2 and 3 over qImg.
			pPostProcessedLensImg.ToBitmap(pBmpCross);
			pPostProcessedLensImg.Dispose();

			Bitmap pBmpCross2 = Bitmap.createBitmap(pCrossImage.getWidth(),
					pCrossImage.getHeight(), Bitmap.Config.ARGB_8888);
			pCrossImage.ToBitmap(pBmpCross2);
			pCrossImage.Dispose();

			BaseFilter filter = new BaseFilter(GLSLRender.VERTEX_SHADER_DEFAULT, GLSLRender.FRAGMENT_SHADER_LENS_WITH_LIGHT);
			filter.addParam(new TextureBitmapParam("inputImageTexture2",
					pBmpCross, GLES20.GL_TEXTURE2, true));
			filter.addParam(new TextureBitmapParam("inputImageTexture3",
					pBmpCross2, GLES20.GL_TEXTURE3, true));
			filter.ApplyGLSLFilter(false, qImg.getWidth(), qImg.getHeight());

			RenderTarget renderTarget = new RenderTarget();
			filter.RendProcessImage(qImg, renderTarget);
			filter.ClearGLSL();
			renderTarget.clear();

		} else {
			// Without a light source only the flare layer exists, so the blend shader gets a
			// single extra texture on unit 2.
			logDebug("processLensImage 2");
			// 无光源的路线
			QImage pPostProcessedLensImg = renderWithoutLightSource(qImg);
			Bitmap pBmpCross = Bitmap.createBitmap(
					pPostProcessedLensImg.getWidth(),
					pPostProcessedLensImg.getHeight(), Bitmap.Config.ARGB_8888);
			pPostProcessedLensImg.ToBitmap(pBmpCross);
			pPostProcessedLensImg.Dispose();

			BaseFilter filter = new BaseFilter(GLSLRender.VERTEX_SHADER_DEFAULT, GLSLRender.FRAGMENT_SHADER_LENS_NO_LIGHT);
			filter.addParam(new TextureBitmapParam("inputImageTexture2",
					pBmpCross, GLES20.GL_TEXTURE2, true));
			filter.ApplyGLSLFilter(false, qImg.getWidth(), qImg.getHeight());

			RenderTarget renderTarget = new RenderTarget();
			filter.RendProcessImage(qImg, renderTarget);
			filter.ClearGLSL();
			renderTarget.clear();
		}
	}

	/**
	 * The first call also refines the label map after light-source setup, but only if the lens
	 * path has not already set lightSourceReady.
	 */
	private void processCrossImage(QImage qImg) {

		if(!lightSourceReady){
			initLightSource(qImg);
			nativeRefineLabelmapEx(nativeHandle);
			lightSourceReady = true;
		}
		// cpu
		if (crossMode == 2) {
			nativeLightSourceCrossImgTotalCPU(nativeHandle, qImg);
			// gpu
		} else {
			// Eleven zero-filled arrays of 55 floats each are passed to the native call. Each is
			// then uploaded as a shader uniform array under its own name.
			int patternNum = 55;

			float[] rList = new float[patternNum];
			float[] gList = new float[patternNum];
			float[] bList = new float[patternNum];

			float[] offsetx_txlist = new float[patternNum];
			float[] offsety_tylist = new float[patternNum];

			float[] offsetx_rw_txlist = new float[patternNum];
			float[] offsety_rh_tylist = new float[patternNum];

			float[] alphaxlist = new float[patternNum];
			float[] alphaylist = new float[patternNum];

			float[] betaxlist = new float[patternNum];
			float[] betaylist = new float[patternNum];

			nativeAttachLightSourceCrossGPUOne(nativeHandle, qImg, rList,
					gList, bList, offsetx_txlist, offsety_tylist,
					offsetx_rw_txlist, offsety_rh_tylist, alphaxlist,
					alphaylist, betaxlist, betaylist);

			// The pattern image is known to be non-null here, because processImage checked it
			// before dispatching. A grayscale-processed bitmap copy of it becomes texture 2.
			QImage pPatternImage = nativeGetPatternImage(nativeHandle);
			Bitmap m_pFineRay = Bitmap.createBitmap(pPatternImage.getWidth(),
					pPatternImage.getHeight(), Bitmap.Config.ARGB_8888);
			pPatternImage.ToBitmap(m_pFineRay);
			nativeGrayProcess(m_pFineRay);

			// Unlike the other filters here, this one is built from a fragment shader alone, with
			// no vertex shader argument.
			BaseFilter filter = new BaseFilter(GLSLRender.FRAGMENT_SHADER_LIGHT_CROSS);
			filter.addParam(new TextureBitmapParam("inputImageTexture2",
					m_pFineRay, GLES20.GL_TEXTURE2, true));
			filter.addParam(new FloatArrayParam("rlist", rList));
			filter.addParam(new FloatArrayParam("glist", gList));
			filter.addParam(new FloatArrayParam("blist", bList));

			filter.addParam(new FloatArrayParam("offsetx_txlist",
					offsetx_txlist));
			filter.addParam(new FloatArrayParam("offsety_tylist",
					offsety_tylist));

			filter.addParam(new FloatArrayParam("offsetx_rw_txlist",
					offsetx_rw_txlist));
			filter.addParam(new FloatArrayParam("offsety_rh_tylist",
					offsety_rh_tylist));

			filter.addParam(new FloatArrayParam("alphaxlist", alphaxlist));
			filter.addParam(new FloatArrayParam("alphaylist", alphaylist));

			filter.addParam(new FloatArrayParam("betaxlist", betaxlist));
			filter.addParam(new FloatArrayParam("betaylist", betaylist));

			filter.ApplyGLSLFilter(false, qImg.getWidth(), qImg.getHeight());
			logDebug("processCrosssImage ApplyGLSLFilter ");

			RenderTarget renderTarget = new RenderTarget();
			filter.RendProcessImage(qImg, renderTarget);
			filter.ClearGLSL();
			renderTarget.clear();
		}
	}

	/**
	 * Returns the handle that every later instance native call receives as ptr.
	 */
	private native long nativeLensFlare();

	private native void nativeDispose(long ptr);

	private native QImage nativeGetPatternImage(long ptr);

	/**
	 * 初始化算法参数
	 * 
	 * @param ptr
	 * @param img
	 *            RGBA图片
	 */
	private native void nativeInitLightSource(long ptr, QImage img);

	private native void nativeUpdatePatternImage(long ptr, QImage img);

	private native void nativeUpdateOpType(long ptr, int opType);

	private native void nativeRefineLabelmapEx(long ptr);

	private native void nativeUpdateCrossNumStrength(long ptr, float progress);

	private native void nativeUpdateCrossSizeStrength(long ptr, float progress);

	private native boolean nativeLightSourceCrossImgTotalCPU(long ptr,
			QImage image);

	/**
	 * Works on the bitmap alone and gets no engine handle.
	 */
	private native void nativeGrayProcess(Bitmap bitmap);

	private native int nativeAttachLightSourceCrossGPUOne(long ptr,
			QImage image, float[] rlist, float[] glist, float[] blist,
			float[] offsetx_txlist, float[] offsety_tylist,
			float[] offsetx_rw_txlist, float[] offsety_rh_tylist,
			float[] alphaxlist, float[] alphaylist, float[] betaxlist,
			float[] betaylist);

	private native QImage nativePreProcessLensImgNoLightSource(long ptr,
			QImage img, float[] outparam);

	private native QImage nativePreProcessLensImgWithLightSource(long ptr,
			QImage img, float[] outparam);

	private native QImage nativePostProcessForBg(long ptr,
			QImage pPreProcessedLensImg);

	private native boolean nativeIsLightSourceExisted(long ptr, QImage qImg);

	private native void nativeBlurImage(long ptr, QImage img);

	private native void nativeLightSourceCrossImgSingle(long ptr, QImage img);

}
