/*
 * Listener with two no-argument callbacks, onDown and onUp.
 */
package com.tencent.ttpic.module.editor;

public interface TouchListener {
    public abstract void onDown();

    public abstract void onUp();
}
