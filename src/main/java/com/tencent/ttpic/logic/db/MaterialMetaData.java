package com.tencent.ttpic.logic.db;

import android.database.Cursor;
import android.net.Uri;

/**
 * The material table's URIs, and one material row as the editor modules read it.
 */
public class MaterialMetaData {

    public static final Uri CONTENT_URI = Uri.parse("content://" + ResourceProvider.AUTHORITY + "/material");

    public String id;

    public String path;

    /** Position of the row in the cursor it was loaded from. */
    public int index;

    /**
     * The provider has sub-paths for text, frame, collage, batch and buckle only; any other
     * category would be read as a material id, so it gets the table URI.
     */
    public static Uri forCategory(String category) {
        if ("text".equals(category) || "frame".equals(category) || "collage".equals(category)
                || "batch".equals(category) || "buckle".equals(category)) {
            return Uri.withAppendedPath(CONTENT_URI, category);
        }
        return CONTENT_URI;
    }

    public void load(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
        index = cursor.getPosition();
    }
}
