package com.tencent.ttpic.module.crop;

/**
 * postInvalidate only schedules a redraw, so this may run on any thread.
 */
class InvalidateRunnable implements Runnable {
    final PortraitImageview imageView;

    InvalidateRunnable(PortraitImageview portraitimageview) {
        imageView = portraitimageview;
    }

    @Override
    public void run() {
        imageView.postInvalidate();
    }
}
