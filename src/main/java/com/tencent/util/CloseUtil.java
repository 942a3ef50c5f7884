package com.tencent.util;

import java.io.Closeable;

/**
 * Quiet close, the same job as StreamUtil.close.
 */
public class CloseUtil {

    public static void close(Closeable closeable) {
        StreamUtil.close(closeable);
    }
}
