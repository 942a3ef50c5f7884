package com.tencent.ttpic.util;

import android.net.Uri;

/**
 * Told on the UI thread as ImageTasks starts and ends a save. The code is 1 when the picture was
 * written; the Uris are then the written file's, and null otherwise.
 */
public interface ImageSaveCallback {

    void onSaveStart();

    void onSaveComplete(String path, Uri uri, Uri resultUri, int code);
}
