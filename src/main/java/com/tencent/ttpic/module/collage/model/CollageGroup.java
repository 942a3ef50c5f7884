/*
 * Plain holder pairing a group id with a length, printed with a TTGroup label.
 */
package com.tencent.ttpic.module.collage.model;

public class CollageGroup {

    public String id;
    public int length;

    public CollageGroup() {
    }

    @Override
    public String toString() {
        return "TTGroup{" + "id='" + id + '\'' + ", length=" + length + '}';
    }

}
