package com.qq.taf.jce;

/**
 * Stand-in for the JCE displayer: writes fields as indented "name: value" lines, or as values
 * joined by "|" in the simple form.
 */
public class JceDisplayer {

    private final StringBuilder sb;

    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    public JceDisplayer display(int value, String name) {
        return display(String.valueOf(value), name);
    }

    public JceDisplayer display(String value, String name) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        sb.append(name).append(": ").append(value).append('\n');
        return this;
    }

    public JceDisplayer displaySimple(int value, boolean separator) {
        return displaySimple(String.valueOf(value), separator);
    }

    public JceDisplayer displaySimple(String value, boolean separator) {
        sb.append(value);
        if (separator) {
            sb.append('|');
        }
        return this;
    }
}
