package com.tencent.ttpic.util.param;

/**
 * The focus area of a tilt-shift blur, in shares of the photo: its centre, its size (a share of
 * the photo's shorter side) and its turn. mode is its shape: 1 a circle, 2 a band, 3 an ellipse
 * twice as long as it is high.
 */
public class TiltTag {

    public int mode = 3;

    public int tagMode;

    /** 0 to 1: how strongly the rest of the photo is blurred. */
    public float intensity = 0.5f;

    public boolean landscape;

    /** 0 as it starts or after a reset, 1 once it is moved. */
    public int state;

    /** Whether the tilt view shows it. */
    public boolean enabled = true;

    public float centerX = 0.5f;

    public float centerY = 0.5f;

    public float radius = 0.25f;

    public float angle;

    public TiltTag copy() {
        TiltTag tag = new TiltTag();
        tag.mode = mode;
        tag.tagMode = tagMode;
        tag.intensity = intensity;
        tag.landscape = landscape;
        tag.state = state;
        tag.enabled = enabled;
        tag.centerX = centerX;
        tag.centerY = centerY;
        tag.radius = radius;
        tag.angle = angle;
        return tag;
    }
}
