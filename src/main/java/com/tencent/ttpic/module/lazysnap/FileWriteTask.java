/*
 * Writes a byte array to a file on whatever thread runs it, but only when createNewFile creates
 * the file, so an existing file is left as it is; any exception is swallowed.
 */
package com.tencent.ttpic.module.lazysnap;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

final class FileWriteTask implements Runnable {
    final File file;
    final byte[] data;

    FileWriteTask(File file, byte[] data) {
        this.file = file;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            if (this.file.createNewFile()) {
                try (DataOutputStream stream = new DataOutputStream(new FileOutputStream(this.file))) {
                    stream.write(this.data);
                }
            }
        } catch (Exception ignored) {
        }

    }
}
