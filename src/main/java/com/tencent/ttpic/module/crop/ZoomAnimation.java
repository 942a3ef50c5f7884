package com.tencent.ttpic.module.crop;

/**
 * Reposts itself each frame until duration ms have passed since startTime. velocityX is therefore
 * per millisecond.
 */
class ZoomAnimation implements Runnable {
    final PortraitImageview imageView;
    final float duration;
    final long startTime;
    final float startX;
    final float velocityX;
    final float targetY;
    final float targetScale;

    ZoomAnimation(PortraitImageview imageview, float duration, long startTime, float startX, float vx,
                  float y, float s) {
        imageView = imageview;
        this.duration = duration;
        this.startTime = startTime;
        this.startX = startX;
        velocityX = vx;
        targetY = y;
        targetScale = s;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        // Clamping makes the last frame land exactly on startX + velocityX * duration.
        float elapsed = Math.min(duration, now - startTime);
        imageView.zoomTo(startX + velocityX * elapsed, targetY, targetScale);
        if (elapsed < duration)
            imageView.post(this);
    }
}
