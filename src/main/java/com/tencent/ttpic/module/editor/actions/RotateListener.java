/*
 * Callback that receives a rotation update as a single horizontal offset.
 */
package com.tencent.ttpic.module.editor.actions;

public interface RotateListener {
    public void onRotate(float xOffset);
}
