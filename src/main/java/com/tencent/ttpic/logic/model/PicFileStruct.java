package com.tencent.ttpic.logic.model;

/**
 * A picked photo: its file and when it was last changed.
 */
public class PicFileStruct {

    private final String path;

    private final long modifiedTime;

    public PicFileStruct(String path, long modifiedTime) {
        this.path = path;
        this.modifiedTime = modifiedTime;
    }

    public String getPath() {
        return path;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }
}
