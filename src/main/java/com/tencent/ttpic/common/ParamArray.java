package com.tencent.ttpic.common;

/**
 * The parameters of a collage style or option, by int key.
 */
public class ParamArray extends IntKeyMap {
}
