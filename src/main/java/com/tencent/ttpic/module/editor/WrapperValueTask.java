/*
 * Runnable that stores an int and, when run, passes it to the wrapper's updateValue.
 */
package com.tencent.ttpic.module.editor;

class WrapperValueTask implements Runnable {
    final int value;
    final PhotoViewWrapper wrapper;

    WrapperValueTask(PhotoViewWrapper wrapper, int value) {
        this.wrapper = wrapper;
        this.value = value;
    }

    @Override
    public void run() {
        wrapper.updateValue(value);
    }
}
