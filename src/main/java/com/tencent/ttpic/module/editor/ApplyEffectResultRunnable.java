package com.tencent.ttpic.module.editor;

/**
 * Tells ApplyEffectRunnable's callback, on the UI thread, whether an entry took the parameters.
 */
class ApplyEffectResultRunnable implements Runnable {
    final ApplyEffectRunnable parent;
    final boolean handled;

    ApplyEffectResultRunnable(ApplyEffectRunnable parent, boolean handled) {
        this.parent = parent;
        this.handled = handled;
    }

    @Override
    public void run() {
        parent.callback.onDone(handled);
    }
}
