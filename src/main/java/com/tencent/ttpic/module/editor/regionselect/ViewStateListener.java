package com.tencent.ttpic.module.editor.regionselect;

/**
 * Told by the select view once it has a size, and when it is shown or hidden and focused.
 */
public interface ViewStateListener {

    void onViewReady();

    void onVisibilityChanged(boolean visible);

    void onFocusChanged(boolean hasFocus);
}
