package com.tencent.ttpic.common;

/**
 * What the image loader knows of an image it loaded besides its pixels: where it came from.
 */
public class ImageInfo {

    /** The file the image was read from, or its Uri as text. */
    public final String path;

    public ImageInfo(String path) {
        this.path = path;
    }
}
