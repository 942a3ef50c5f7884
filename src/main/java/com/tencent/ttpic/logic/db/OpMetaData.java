package com.tencent.ttpic.logic.db;

import android.net.Uri;

/**
 * URI of the op table.
 */
public class OpMetaData {

    public static final Uri CONTENT_URI = Uri.parse("content://" + ResourceProvider.AUTHORITY + "/op");
}
