package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Stand-in for the JCE writer: a small tag codec of this project's own. Each field is a head
 * byte (tag in the high nibble, type in the low one; tag 15 means the tag follows in a byte) and
 * its value: an int in 4 bytes, a string or byte array as a 4-byte length and the bytes, a list
 * as a 4-byte count and its elements written under tag 0. A null value is left out.
 */
public class JceOutputStream {

    static final int INT = 0;
    static final int STRING = 1;
    static final int BYTES = 2;
    static final int LIST = 3;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    private final DataOutputStream out = new DataOutputStream(bytes);

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    public void write(int value, int tag) {
        try {
            head(INT, tag);
            out.writeInt(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(String value, int tag) {
        if (value != null) {
            writeBytes(STRING, value.getBytes(StandardCharsets.UTF_8), tag);
        }
    }

    public void write(byte[] value, int tag) {
        if (value != null) {
            writeBytes(BYTES, value, tag);
        }
    }

    public void write(Collection<?> value, int tag) {
        if (value == null) {
            return;
        }
        try {
            head(LIST, tag);
            out.writeInt(value.size());
            for (Object item : value) {
                if (item instanceof Integer) {
                    write((Integer) item, 0);
                } else if (item instanceof String) {
                    write((String) item, 0);
                } else if (item instanceof byte[]) {
                    write((byte[]) item, 0);
                } else if (item instanceof Collection) {
                    write((Collection<?>) item, 0);
                } else {
                    throw new IllegalArgumentException("Can't write a list item of " + item);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeBytes(int type, byte[] value, int tag) {
        try {
            head(type, tag);
            out.writeInt(value.length);
            out.write(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void head(int type, int tag) throws IOException {
        if (tag < 15) {
            out.writeByte(tag << 4 | type);
        } else {
            out.writeByte(15 << 4 | type);
            out.writeByte(tag);
        }
    }
}
