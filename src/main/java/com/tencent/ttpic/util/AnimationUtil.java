package com.tencent.ttpic.util;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * The app's view animations: one duration and easing, and a runner that calls an
 * AnimationCallback's steps.
 */
public class AnimationUtil {

    public static final long DURATION = 300;

    public static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

    /** Starts the callback now, then hides and ends it on the view's thread after DURATION. */
    public static void run(View view, final AnimationCallback callback) {
        callback.onStart();
        view.postDelayed(() -> {
            callback.onHide();
            callback.onEnd();
        }, DURATION);
    }
}
