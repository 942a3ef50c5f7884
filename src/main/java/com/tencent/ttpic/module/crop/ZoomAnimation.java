package com.tencent.ttpic.module.crop;

/**
 * Reposts itself each frame until duration ms have passed since startTime. scaleSpeed is therefore
 * per millisecond.
 */
class ZoomAnimation implements Runnable {
    final PortraitImageview imageView;
    final float duration;
    final long startTime;
    final float startScale;
    final float scaleSpeed;
    final float focusX;
    final float focusY;

    ZoomAnimation(PortraitImageview imageView, float duration, long startTime, float startScale, float scaleSpeed,
                  float focusX, float focusY) {
        this.imageView = imageView;
        this.duration = duration;
        this.startTime = startTime;
        this.startScale = startScale;
        this.scaleSpeed = scaleSpeed;
        this.focusX = focusX;
        this.focusY = focusY;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        // Clamping makes the last frame land exactly on startScale + scaleSpeed * duration.
        float elapsed = Math.min(duration, now - startTime);
        imageView.zoomTo(startScale + scaleSpeed * elapsed, focusX, focusY);
        if (elapsed < duration)
            imageView.post(this);
    }
}
