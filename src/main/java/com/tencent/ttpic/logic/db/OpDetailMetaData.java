package com.tencent.ttpic.logic.db;

import android.net.Uri;

/**
 * URIs of the op_detail table; notice observers listen on NOTIFY_URI.
 */
public class OpDetailMetaData {

    public static final Uri CONTENT_URI = Uri.parse("content://" + ResourceProvider.AUTHORITY + "/op_detail");

    public static final Uri NOTIFY_URI = Uri.withAppendedPath(CONTENT_URI, "notify");
}
