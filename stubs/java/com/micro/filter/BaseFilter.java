package com.micro.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GL filter engine's shader filter, which can't run here: it keeps its shaders
 * and parameters, and rendering leaves the image as it is. ClearGLSL recycles the texture bitmaps
 * that were handed over for recycling.
 */
public class BaseFilter {

    private final String vertexShader;

    private final String fragmentShader;

    private final List<Object> params = new ArrayList<>();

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
