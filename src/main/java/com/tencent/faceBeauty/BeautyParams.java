package com.tencent.faceBeauty;

/**
 * The strengths of each face beauty step; a step at 0 or off is skipped.
 */
public class BeautyParams {

    public double smoothLevel;
    public double moleLevel;
    public double pouchLevel;
    public double eyeLightLevel;
    public double skinColorLevel;
    public double skinToneLevel;
    public double slimFaceLevel;
    public double enlargeEyeLevel;
    public double faceFlashLevel;
    public double whitenLevel;
    public int slimFaceMode;
    public boolean autoContrast;
    public boolean skinColorEnabled;
}
