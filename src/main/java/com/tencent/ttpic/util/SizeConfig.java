package com.tencent.ttpic.util;

/**
 * The largest picture the editors work on.
 */
public class SizeConfig {

    public static final int MAX_WIDTH = 720;

    public static final int MAX_HEIGHT = 1280;
}
