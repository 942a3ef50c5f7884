/*
 * Decodes all the data into a tag-to-value map up front, so tags can be read in any order; the
 * real JceInputStream reads forward through its buffer to each tag.
 */
package com.qq.taf.jce;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the JCE reader: decodes the tag codec that JceOutputStream writes. A required tag
 * that is missing throws IllegalStateException; a missing optional one gives the default for an
 * int and null otherwise.
 */
public class JceInputStream {

    private final Map<Integer, Object> fields = new HashMap<>();

    public JceInputStream(byte[] data) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            while (in.available() > 0) {
                int head = in.readUnsignedByte();
                int tag = head >> 4 == 15 ? in.readUnsignedByte() : head >> 4;
                fields.put(tag, value(in, head & 15));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Broken JCE data", e);
        }
    }

    private static Object value(DataInputStream in, int type) throws IOException {
        if (type == JceOutputStream.INT) {
            return in.readInt();
        }
        int length = in.readInt();
        if (type == JceOutputStream.LIST) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                int head = in.readUnsignedByte();
                list.add(value(in, head & 15));
            }
            return list;
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return type == JceOutputStream.STRING ? new String(bytes, StandardCharsets.UTF_8) : bytes;
    }

    private Object field(int tag, boolean required) {
        Object value = fields.get(tag);
        if (value == null && required) {
            // The real reader throws JceDecodeException here.
            throw new IllegalStateException("Required tag " + tag + " is missing");
        }
        return value;
    }

    public int read(int defaultValue, int tag, boolean required) {
        Object value = field(tag, required);
        return value == null ? defaultValue : (Integer) value;
    }

    public byte[] read(byte[] prototype, int tag, boolean required) {
        return (byte[]) field(tag, required);
    }

    public Object read(Object prototype, int tag, boolean required) {
        return field(tag, required);
    }

    public String readString(int tag, boolean required) {
        return (String) field(tag, required);
    }
}
