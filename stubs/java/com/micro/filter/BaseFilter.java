package com.micro.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the GL filter engine's shader filter, which can't run here: it keeps its shaders
 * and parameters, and rendering leaves the image as it is. ClearGLSL recycles the texture bitmaps
 * that were handed over for recycling.
 */
public class BaseFilter {

    private final String vertexShader;

    private final String fragmentShader;

    private final List<Object> params = new ArrayList<>();

    private BaseFilter next;

    public BaseFilter(String fragmentShader) {
        this(GLSLRender.VERTEX_SHADER_DEFAULT, fragmentShader);
    }

    public BaseFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void addParam(Object param) {
        params.add(param);
    }

    public void ApplyGLSLFilter(boolean cpu, int width, int height) {
    }

    /** Whether the filter takes a strength itself; the engine's adjustable filters are not known here. */
    public boolean isAdjustFilter() {
        return false;
    }

    public void setAdjustParam(float adjust) {
        params.add(new FloatParam("adjust", adjust));
    }

    /** Keeps a copy of the named values, which the caller may clear. */
    public void setParameterDic(Map<String, Object> values) {
        params.add(new HashMap<>(values));
    }

    public BaseFilter getLastFilter() {
        return next == null ? this : next.getLastFilter();
    }

    public void setNextFilter(BaseFilter filter, int[] inputs) {
        next = filter;
    }

    public void setTextureParam(int texture, int index) {
    }

    public void RenderProcess(int inTexture, int inWidth, int inHeight, int outWidth, int outHeight, int outTexture,
            double time, RenderTarget target) {
    }

    public void RendProcessImage(QImage image, RenderTarget target) {
    }

    public void ApplyFilter(QImage image) {
    }

    public boolean isGPUProcess() {
        return true;
    }

    public void ClearGLSL() {
        for (Object param : params) {
            if (param instanceof TextureBitmapParam && ((TextureBitmapParam) param).recycle) {
                ((TextureBitmapParam) param).bitmap.recycle();
            }
        }
        params.clear();
    }
}
