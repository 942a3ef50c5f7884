/*
 * Collage node type that adds integer width and height fields for subclasses.
 */
package com.tencent.ttpic.module.collage.model;

public abstract class CollageSizedItem extends CollageNode {

    public int width;
    public int height;
}
