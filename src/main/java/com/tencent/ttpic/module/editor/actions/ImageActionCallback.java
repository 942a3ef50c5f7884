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

    /** The brush changed the image: what can be undone or redone may have changed. */
    void onUpdate();

    /** A stroke was taken and is being applied. */
    void onDone(boolean accepted);

}
