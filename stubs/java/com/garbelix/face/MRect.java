package com.garbelix.face;

/**
 * Stand-in for the native algorithms' rectangle: origin and size, read by the native side only.
 */
public class MRect {

    public int x;
    public int y;
    public int width;
    public int height;

    public MRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
