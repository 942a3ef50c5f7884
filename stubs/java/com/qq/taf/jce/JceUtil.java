package com.qq.taf.jce;

/**
 * Stand-in for the JCE field comparisons.
 */
public class JceUtil {

    public static boolean equals(int a, int b) {
        return a == b;
    }

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
