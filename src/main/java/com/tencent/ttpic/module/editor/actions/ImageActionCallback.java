package com.tencent.ttpic.module.editor.actions;

/**
 * 图片编辑完成回调
 */
public interface ImageActionCallback {

    /**
     * PreviewDoneListener always passes false here.
     */
    void onResult(boolean processed);

    void onCancel();

}
