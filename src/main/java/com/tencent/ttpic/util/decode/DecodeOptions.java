package com.tencent.ttpic.util.decode;

/**
 * Options of BitmapUtil's decodes; the callers here ask for none.
 */
public class DecodeOptions {
}
