/*
 * Carries the parameters of one edit step: a type code, a start point, an int payload, optional
 * extra ints, flag bits and a tag object. Every constructor except the array one wraps a single
 * value into a one-element data array. When no value is given, that element is 0. These
 * constructors also leave extra null.
 */
package com.tencent.ttpic.module.editor.actions;

public class ActionParams {

    public int type;

    public int[] data;

    public int startX;

    public int startY;

    public int[] extra;

    /**
     * flags starts at 0 and tag at null; the constructors without a tag argument leave tag null.
     */
    public int flags = 0;

    public Object tag = null;

    public ActionParams(int startX, int startY, int type, int flags) {
        this.type = type;
        this.startX = startX;
        this.startY = startY;
        data = new int[] { 0 };
        extra = null;
        this.flags = flags;
    }

    public ActionParams(int startX, int startY, int type, int data, int flags) {
        this.type = type;
        this.startX = startX;
        this.startY = startY;
        this.data = new int[] { data };
        extra = null;
        this.flags = flags;
    }

    public ActionParams(int startX, int startY, int type, int data, int flags, Object tag) {
        this.type = type;
        this.startX = startX;
        this.startY = startY;
        this.data = new int[] { data };
        extra = null;
        this.flags = flags;
        this.tag = tag;
    }

    public ActionParams(int startX, int startY, int type, int flags, Object tag) {
        this.type = type;
        this.startX = startX;
        this.startY = startY;
        this.data = new int[] { 0 };
        extra = null;
        this.flags = flags;
        this.tag = tag;
    }

    /**
     * Stores both arrays by reference as given, so data may be null or empty here, unlike with the
     * other constructors.
     */
    public ActionParams(int startX, int startY, int type, int[] data, int[] extra, int flags,
            Object tag) {
        this.type = type;
        this.startX = startX;
        this.startY = startY;
        this.data = data;
        this.extra = extra;
        this.flags = flags;
        this.tag = tag;
    }

}
