/*
 * Runnable that requests a redraw of a PortraitImageview through postInvalidate.
 */
package com.tencent.ttpic.module.crop;

class InvalidateRunnable implements Runnable {
    final PortraitImageview imageView;

    InvalidateRunnable(PortraitImageview imageView) {
        this.imageView = imageView;
    }

    @Override
    public void run() {
        imageView.postInvalidate();
    }
}
