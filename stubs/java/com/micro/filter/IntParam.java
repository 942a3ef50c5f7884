package com.micro.filter;

/**
 * Stand-in for a GL filter engine shader parameter: its name and value.
 */
public class IntParam {

    public final String name;

    public final int value;

    public IntParam(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
