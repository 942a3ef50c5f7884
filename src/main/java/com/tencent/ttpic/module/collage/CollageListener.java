/*
 * Callbacks that the init, change and refresh tasks invoke when they finish.
 */
package com.tencent.ttpic.module.collage;

public interface CollageListener {

    void onCollageChangeFinish();

    void onCollageInitFinish();

    void onCollageRefreshFinish();
}
