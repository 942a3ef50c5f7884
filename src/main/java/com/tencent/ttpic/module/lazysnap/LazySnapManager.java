/*
 * Renders a filtered result and a masked preview from a source bitmap and a selection mask, using
 * filter materials loaded by key. Callers set the images with setBitmaps. loadAsync, refresh and
 * renderAsync then post LoadParamTask, ReloadTask or RefreshTask to the RenderThread. There,
 * resultBitmap and previewBitmap are rebuilt under this object's lock and reported through
 * SnapResultListener.onResult. The busy flag is raised before a task is posted and cleared by the
 * task, parsed materials are kept in a ParamCache, and selectedParam remembers the last applied
 * material so refresh can reapply it.
 */
package com.tencent.ttpic.module.lazysnap;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.micro.filter.BaseFilter;
import com.micro.filter.FloatParam;
import com.micro.filter.GLSLRender;
import com.micro.filter.QImage;
import com.micro.filter.RenderTarget;
import com.micro.filter.TextureBitmapParam;
import com.garbelix.opencv.LazyPaintSelect;
import com.tencent.ttpic.util.BitmapUtil;
import com.tencent.ttpic.util.cache.MemoryCache;
import com.tencent.ttpic.util.material.FilterMaterial;
import com.tencent.ttpic.util.material.FilterMaterialParam;
import com.tencent.view.ImageEffects;
import com.tencent.view.PreviewImage;
import com.tencent.view.RenderThread;
import com.tencent.view.TextureUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LazySnapManager {
    private static final String TAG = LazySnapManager.class.getSimpleName();
    /**
     * When true, renderMask applies the mask's alpha on the CPU instead of using the GPU blend
     * weighted by foreAlpha; the flag is shared by every instance.
     */
    public static boolean useMaskAlpha = false;
    SnapResultListener callback;
    /**
     * Raised on the caller's thread before a task is posted and cleared at the end of that task;
     * read through isBusy.
     */
    boolean busy = false;
    /**
     * Working image in ARGB_8888. setBitmaps stores a copy run through FormatAlphaBitmap, so it is
     * a separate object from originalBitmap.
     */
    public Bitmap sourceBitmap = null;

    public FilterMaterial selectedParam = null;
    /**
     * The bitmap given to setBitmaps, used as the maskbmp input of filter 119; setSourceBitmap
     * recycles it and leaves it null.
     */
    private Bitmap originalBitmap = null;

    public Bitmap maskBitmap = null;
    public Bitmap resultBitmap = null;
    public Bitmap previewBitmap = null;

    /**
     * Weight passed as foreAlpha to the GPU blend in renderMask.
     */
    public float foreAlpha = 1.0F;

    Context context;

    private MemoryCache paramCache;

    public LazySnapManager(Context context) {
        this.context = context;
        // Holds parsed FilterMaterial objects and is built with a size argument of 10.
        this.paramCache = new ParamCache(this, 10);
    }

    /**
     * Filters a fresh ARGB_8888 copy of sourceBitmap, so the source itself is not changed; returns
     * null when there is no source. Filter 127 needs callback to be set, and uses a copy of
     * maskBitmap when the listener returns no mask.
     */
    final Bitmap renderBitmap(int filterId, float adjust, String folder, ArrayList params) {
        Bitmap result = null;
        if (this.sourceBitmap != null) {
            Bitmap bitmap = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
            // Filter 127 keeps only the part outside the selection
            if (filterId == 127) {
                Bitmap selectMask = this.callback.getSelectMask();
                Bitmap mask = selectMask;
                if (selectMask == null) {
                    mask = this.maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                // The mask's alpha is inverted and then applied to the copy. The mask is recycled
                // either way, including one returned by the listener.
                LazyPaintSelect.reverseBitmapAlpha(mask);
                LazyPaintSelect.maskBitmapAlpha(bitmap, mask);
                BitmapUtil.recycle(mask);
            }

            // originalBitmap goes in as the mask argument, which only filter 119 reads.
            this.applyFilterParams(bitmap, this.originalBitmap, filterId, adjust, folder, params);
            result = bitmap;
        }

        return result;
    }

    /**
     * Blends sourceBitmap with a texture from the material folder on the GPU. Returns a new bitmap
     * cropped to the texture's aspect ratio, or null when there is no source or the texture cannot
     * be decoded.
     */
    private Bitmap applyFilterFromFile(String folder, ArrayList params) {
        int count;
        if (params == null) {
            count = 0;
        } else {
            count = params.size();
        }

        String texturePath = null;

        // The texture is the file named by the last param of type 1, since each later match
        // overwrites the path.
        for (int index = 0; index < count; ++index) {
            FilterMaterialParam param = (FilterMaterialParam) params.get(index);
            if (param.type == 1) {
                texturePath = folder + "/" + param.value;
            }
        }

        Bitmap texture = BitmapUtil.decodeFile(texturePath);
        if (this.sourceBitmap != null && texture != null) {
            float width = this.sourceBitmap.getWidth();
            float height = this.sourceBitmap.getHeight();
            float ratio = (float) texture.getHeight() / (float) texture.getWidth();
            float heightOffset;
            float widthOffset;
            // Fit the output to the texture's aspect ratio and pass the cropped margin as offset
            if (height > width * ratio) {
                // Example: a 1000x3000 source with texture ratio 2 takes this branch because 3000
                // > 2000, so height becomes 2000 and heightOffset = 2 * (500 / 1000) = 1.0.
                heightOffset = ratio * ((height - width * ratio) / 2.0F / width);
                widthOffset = 0.0F;
                height = width * ratio;
            } else {
                // Example: a 1000x1000 source with ratio 2 gives width 500 and widthOffset = 250 /
                // 500 = 0.5, the margin on one side over the new width.
                widthOffset = (width - height / ratio) / 2.0F / (height / ratio);
                heightOffset = 0.0F;
                width = height / ratio;
            }

            BaseFilter filter = new BaseFilter(GLSLRender.OFFSET_BLEND_VERTEX, GLSLRender.OFFSET_BLEND_FRAGMENT);
            filter.addParam(new TextureBitmapParam("inputImageTexture2", texture, GLES20.GL_TEXTURE2, true));
            filter.addParam(new FloatParam("height_offset", heightOffset));
            filter.addParam(new FloatParam("width_offset", widthOffset));
            RenderTarget target = new RenderTarget();
            PreviewImage input = PreviewImage.fromBitmap(this.sourceBitmap);
            // The output has the cropped size, while the input covers the full source.
            PreviewImage output = PreviewImage.create((int) width, (int) height);
            filter.ApplyGLSLFilter(false, input.getWidth(), input.getHeight());
            filter.RenderProcess(input.getTextureId(), input.getWidth(), input.getHeight(), output.getWidth(), output.getHeight(), output.getTextureId(), 0.0D, target);
            // GL objects and both images are released only after the pixels are read back into the
            // returned bitmap.
            filter.ClearGLSL();
            Bitmap result = output.toBitmap();
            target.clear();
            input.release();
            output.release();
            return result;
        }

        return null;
    }

    /**
     * Returns null when the key is null or not cached.
     */
    FilterMaterial getCachedParam(String key) {
        FilterMaterial param = null;
        if (this.paramCache != null && key != null) {
            param = (FilterMaterial) this.paramCache.get(key);
        }

        return param;
    }

    /**
     * Applies filterId to bitmap in place. Params become a filter parameter map: type 0 is parsed
     * as an int, type 2 as a float, and type 1 is decoded from folder as a bitmap, skipped if
     * decoding fails. Params with a null key or value are ignored, and a malformed number throws.
     * A type 2 param keyed "param" replaces adjust.
     */
    private void applyFilterParams(Bitmap bitmap, Bitmap mask, int filterId, float adjust, String folder, ArrayList params) {
        Map values = new HashMap();
        int count;
        if (params == null) {
            count = 0;
        } else {
            count = params.size();
        }

        for (int index = 0; index < count; ++index) {
            FilterMaterialParam param = (FilterMaterialParam) params.get(index);
            if (param.key != null && param.value != null) {
                if (param.type == 1) {
                    Bitmap texture = BitmapUtil.decodeFile(folder + "/" + param.value);
                    if (texture != null) {
                        values.put(param.key, texture);
                    }
                }

                if (param.type == 0) {
                    values.put(param.key, Integer.parseInt(param.value));
                }

                if (param.type == 2) {
                    values.put(param.key, Float.parseFloat(param.value));
                    if (param.key.equals("param")) {
                        adjust = Float.parseFloat(param.value);
                    }
                }
            }
        }

        BaseFilter filter = ImageEffects.createFilter(filterId);
        // Adjust filters take the strength directly; for other filters, an adjust below 1 is
        // applied afterwards by a separate blend filter.
        if (filter.isAdjustFilter()) {
            filter.setAdjustParam(adjust);
        }

        // Filter 119 reads a mask bitmap, and the image itself is used when no unrecycled original
        // exists.
        if (filterId == 119) {
            if (mask != null && !mask.isRecycled()) {
                values.put("maskbmp", mask);
            } else {
                values.put("maskbmp", bitmap);
            }
        }

        // Filter 121 gets a smoothed copy of the image as its gray input; reassigning the local
        // mask does not touch the caller's bitmap.
        if (filterId == 121) {
            mask = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            LazyPaintSelect.SmoothBitmapForManga(mask);
            values.put("graybitmap", mask);
        }

        filter.setParameterDic(values);
        values.clear();
        QImage image;
        RenderTarget target;
        // On the GPU path the filter renders straight into the bound bitmap, and the adjust blend,
        // filter 117, is chained after the last filter.
        if (filter.isGPUProcess()) {
            filter.ApplyGLSLFilter(false, bitmap.getWidth(), bitmap.getHeight());
            if (!filter.isAdjustFilter() && adjust < 1.0F) {
                BaseFilter adjustFilter = ImageEffects.createFilter(117);
                filter.getLastFilter().setNextFilter(adjustFilter, new int[]{-1});
                adjustFilter.setAdjustParam(adjust);
                adjustFilter.ApplyGLSLFilter(false, bitmap.getWidth(), bitmap.getHeight());
            }

            target = new RenderTarget();
            image = QImage.BindBitmap(bitmap);
            filter.RendProcessImage(image, target);
            image.UnBindBitmap(bitmap);
            filter.ClearGLSL();
            target.clear();
        } else {
            // On the CPU path, when a blend is needed, the filtered image is uploaded as a texture
            // and filter 1 renders it onto a fresh unfiltered copy with the adjust value; that
            // copy is then written back into bitmap.
            image = QImage.Bitmap2QImage(bitmap);
            filter.ApplyFilter(image);
            if (!filter.isAdjustFilter() && adjust < 1.0F) {
                QImage blended = QImage.Bitmap2QImage(bitmap);
                BaseFilter adjustFilter = ImageEffects.createFilter(1);
                adjustFilter.setAdjustParam(adjust);
                adjustFilter.ApplyGLSLFilter(false, image.getWidth(), image.getHeight());
                int texture = TextureUtil.createTexture();
                GLSLRender.nativeTextImage(image, texture);
                adjustFilter.setTextureParam(texture, 0);
                target = new RenderTarget();
                adjustFilter.RendProcessImage(blended, target);
                target.clear();
                adjustFilter.ClearGLSL();
                TextureUtil.deleteTexture(texture);

                blended.ToBitmap(bitmap);
                blended.Dispose();
            } else {
                image.ToBitmap(bitmap);
            }

            image.Dispose();
        }
    }

    /**
     * Prepares the RenderThread before any GL work, then replaces resultBitmap and previewBitmap
     * for the given material, recycling the old ones. It reports them to the listener while
     * holding this object's lock; when the source or mask is missing it only reports the current
     * bitmaps. parseId gets 0 as the default id.
     */
    void refreshResult(FilterMaterial param) {
        RenderThread.getInstance().prepare();
        int resultFilter = ImageEffects.parseId(param.resultFilterId, 0);
        int previewFilter = ImageEffects.parseId(param.previewFilterId, 0);
        synchronized (this) {
            if (this.sourceBitmap != null && this.maskBitmap != null) {
                if (this.resultBitmap != null) {
                    this.resultBitmap.recycle();
                }

                // Filter 123 blends a texture from the material folder
                if (resultFilter != 123) {
                    // Other filters start from sourceBitmap at full strength, unless a "param"
                    // value overrides it.
                    this.resultBitmap = this.renderBitmap(resultFilter, 1.0F, param.folder, param.resultParams);
                } else {
                    this.resultBitmap = this.applyFilterFromFile(param.folder, param.resultParams);
                }

                if (this.previewBitmap != null) {
                    this.previewBitmap.recycle();
                }

                this.previewBitmap = this.renderMask(previewFilter, 1.0F, param.folder, param.previewParams);
            }

            if (this.callback != null) {
                this.callback.onResult(this.resultBitmap, this.previewBitmap);
            }
        }

        System.gc();
    }

    /**
     * Ignored when the key is null.
     */
    void cacheParam(String key, FilterMaterial param) {
        if (this.paramCache != null && key != null) {
            this.paramCache.put(key, param);
        }
    }

    /**
     * Builds the preview from a copy of maskBitmap, which must be set. Unless the filter is 127,
     * the filtered copy is then combined with the original mask, either by its alpha on the CPU or
     * by the GPU blend with foreAlpha.
     */
    final Bitmap renderMask(int filterId, float adjust, String folder, ArrayList params) {
        Bitmap bitmap = this.maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.applyFilterParams(bitmap, null, filterId, adjust, folder, params);
        if (filterId != 127) {
            if (useMaskAlpha) {
                LazyPaintSelect.maskBitmapAlpha(bitmap, this.maskBitmap);
            } else {
                BaseFilter filter = new BaseFilter(GLSLRender.FORE_ALPHA_BLEND);
                FloatParam alphaParam = new FloatParam("foreAlpha", this.foreAlpha);
                TextureBitmapParam maskParam = new TextureBitmapParam("inputImageTexture2", this.maskBitmap, GLES20.GL_TEXTURE2, false);
                filter.addParam(alphaParam);
                filter.addParam(maskParam);
                filter.ApplyGLSLFilter(false, bitmap.getWidth(), bitmap.getHeight());
                RenderTarget target = new RenderTarget();
                QImage image = QImage.BindBitmap(bitmap);
                filter.RendProcessImage(image, target);
                image.UnBindBitmap(bitmap);
                filter.ClearGLSL();
                target.clear();
            }
        }

        return bitmap;
    }

    /**
     * Posts a RefreshTask that redraws with filter 0 and no params; busy is not raised here.
     */
    public void renderAsync() {
        RefreshTask task = new RefreshTask(this);
        RenderThread.getInstance().post(task);
    }

    /**
     * Takes ownership of bitmap: it stores an ARGB_8888 copy and recycles the argument. The
     * previous source is recycled unless it is the original, and the original is recycled and
     * dropped, so filter 119 then uses the image itself. Ends with refresh, which reapplies the
     * selected material.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        if (this.sourceBitmap != this.originalBitmap) {
            this.sourceBitmap.recycle();
        }

        if (this.originalBitmap != null) {
            this.originalBitmap.recycle();
            this.originalBitmap = null;
        }

        this.sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        bitmap.recycle();
        this.refresh();
    }

    /**
     * Keeps origin as the original and mask as given, and stores an alpha-formatted copy as the
     * source; nothing is rendered until a load or refresh is posted.
     */
    public void setBitmaps(Bitmap origin, Bitmap mask) {
        Bitmap source = origin.copy(Bitmap.Config.ARGB_8888, false);
        LazyPaintSelect.FormatAlphaBitmap(source);
        originalBitmap = origin;
        maskBitmap = mask;
        sourceBitmap = source;
    }

    public void setCallback(SnapResultListener callback) {
        this.callback = callback;
    }

    /**
     * Does nothing unless both source and mask are set. busy is raised before posting, so isBusy
     * is true from this call until the task ends.
     */
    public void loadAsync(String key, String path, boolean keepCache) {
        if (this.sourceBitmap != null && this.maskBitmap != null) {
            this.busy = true;
            LoadParamTask task = new LoadParamTask(this, key, path, keepCache);
            RenderThread.getInstance().post(task);
        }
    }

    /**
     * Clears the selected material and redraws without a filter.
     */
    public void reset(boolean flag) {
        this.selectedParam = null;
        this.renderAsync();
    }

    /**
     * With no selected material this redraws with filter 0; otherwise a ReloadTask reapplies
     * selectedParam on the render thread.
     */
    public void refresh() {
        this.busy = true;
        if (this.selectedParam == null) {
            this.renderAsync();
        } else {
            this.busy = true;
            ReloadTask task = new ReloadTask(this);
            RenderThread.getInstance().post(task);
        }

    }

    public boolean isBusy() {
        return this.busy;
    }

    /**
     * Result and preview are cleared under this object's lock, the same lock the render tasks hold
     * while they replace them.
     */
    public void releaseBitmaps() {
        BitmapUtil.recycle(this.originalBitmap);
        synchronized (this) {
            BitmapUtil.recycle(this.resultBitmap);
            BitmapUtil.recycle(this.previewBitmap);
            this.resultBitmap = null;
            this.previewBitmap = null;
        }

        BitmapUtil.recycle(this.maskBitmap);
        BitmapUtil.recycle(this.sourceBitmap);
        this.maskBitmap = null;
        this.sourceBitmap = null;
        this.originalBitmap = null;
    }

    public FilterMaterial getSelected() {
        return this.selectedParam;
    }

    /**
     * True only when the selected material's result filter id parses to 127.
     */
    public boolean isMaskSelected() {
        return this.selectedParam != null && ImageEffects.parseId(this.selectedParam.resultFilterId, 0) == 127;
    }

    public boolean isOriginalEmpty() {
        return this.originalBitmap == null;
    }
}
