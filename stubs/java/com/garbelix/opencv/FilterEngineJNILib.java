package com.garbelix.opencv;

/**
 * Stand-in for the native filter engine's scene set-up, which has nothing to set up here.
 */
public class FilterEngineJNILib {

    public static void InitScene() {
    }
}
