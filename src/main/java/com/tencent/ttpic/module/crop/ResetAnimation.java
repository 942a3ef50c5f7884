/*
 * Runs as a self-reposting frame callback on a PortraitImageview. Each frame sets the zoom about
 * centerX and centerY, and sets offsetX and offsetY, from the time elapsed since startTime.
 */
package com.tencent.ttpic.module.crop;

/**
 * Changes the scale linearly and moves the offsets toward zero, then snaps to
 * offset 0 and defaultScale on the last frame.
 */
class ResetAnimation implements Runnable {
    final PortraitImageview imageView;
    final float duration;
    final long startTime;
    final float startScale;
    /**
     * scaleSpeed, decayX and decayY are per millisecond, because they multiply elapsed time in
     * milliseconds.
     */
    final float scaleSpeed;
    final float startOffsetX;
    final float decayX;
    final float startOffsetY;
    final float decayY;

    ResetAnimation(PortraitImageview imageView, float duration, long startTime, float startScale, float scaleSpeed, float offsetX, float dx, float offsetY, float dy) {
        this.imageView = imageView;
        this.duration = duration;
        this.startTime = startTime;
        this.startScale = startScale;
        this.scaleSpeed = scaleSpeed;
        startOffsetX = offsetX;
        decayX = dx;
        startOffsetY = offsetY;
        decayY = dy;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        float elapsed = Math.min(duration, now - startTime);
        imageView.zoomTo(startScale + scaleSpeed * elapsed, imageView.centerX, imageView.centerY);
        // Example: offsetX 100 with decayX 0.5 gives 50 after 100 ms. The last frame sets the
        // offsets to zero whatever these rates are.
        imageView.offsetX = startOffsetX - decayX * elapsed;
        imageView.offsetY = startOffsetY - decayY * elapsed;
        if (elapsed < duration)
            imageView.post(this);
        else {
            imageView.offsetX = 0.0F;
            imageView.offsetY = 0.0F;
            imageView.zoomTo(imageView.defaultScale, imageView.centerX, imageView.centerY);
        }
    }
}
