package com.micro.filter;

/**
 * Stand-in for a GL filter engine shader parameter: its name and value.
 */
public class FloatArrayParam {

    public final String name;

    public final float[] value;

    public FloatArrayParam(String name, float[] value) {
        this.name = name;
        this.value = value;
    }
}
