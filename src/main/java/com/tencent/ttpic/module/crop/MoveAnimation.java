/*
 * Pans a PortraitImageview by distanceX and distanceY over duration milliseconds, reposting itself
 * on the view each frame until that time has passed.
 */
package com.tencent.ttpic.module.crop;

class MoveAnimation implements Runnable {
    final PortraitImageview imageView;
    final float duration;
    final long startTime;
    final float distanceX;
    final float distanceY;
    float lastX;
    float lastY;

    MoveAnimation(PortraitImageview imageView, float duration, long startTime, float distanceX, float distanceY) {
        this.imageView = imageView;
        this.duration = duration;
        this.startTime = startTime;
        this.distanceX = distanceX;
        this.distanceY = distanceY;
        lastX = 0.0F;
        lastY = 0.0F;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        // Clamping lets the final frame reach the full distance exactly.
        float elapsed = Math.min(duration, now - startTime);
        float currentX = imageView.easeOut(elapsed, 0.0F, distanceX, duration);
        float currentY = imageView.easeOut(elapsed, 0.0F, distanceY, duration);
        // easeOut gives the total offset reached so far, so only the change since the last frame
        // is panned; positions of 40 then 70 pan by 40 and then 30.
        imageView.panBy(currentX - lastX, currentY - lastY);
        imageView.center(true, true, false);
        lastX = currentX;
        lastY = currentY;
        if (elapsed < duration)
            imageView.post(this);
    }
}
