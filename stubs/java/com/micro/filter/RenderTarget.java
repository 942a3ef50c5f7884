package com.micro.filter;

/**
 * Stand-in for the GL filter engine's frame buffer; there is nothing to free here.
 */
public class RenderTarget {

    public void clear() {
    }

    public void release() {
    }
}
