package com.tencent.view;

/**
 * Stand-in for the GL engine's drawing state (program, vertices, transform): there is no GL here.
 */
public class RenderContext {
}
