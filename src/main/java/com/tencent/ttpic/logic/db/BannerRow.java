/*
 * Maps one banner table row to plain fields and back again. toContentValues writes every field,
 * including rowId under _id, so a row built here passes the id check in ResourceProvider's
 * insertBanner. fromCursor fills the same fields from a query result. BannerTable holds the column
 * names, the matcher codes the provider registers for the table path and the single-row path, and
 * the MIME types that getType returns.
 */
package com.tencent.ttpic.logic.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class BannerRow implements BaseColumns, DbRow {

    /**
     * This URI is built from ResourceProvider.AUTHORITY when the class is first initialized. The
     * provider's onCreate adds the package name to the front of AUTHORITY, so this URI has that
     * prefix only if onCreate ran first.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + ResourceProvider.AUTHORITY + "/" + BannerTable.TABLE_NAME);

    public long rowId;

    public String picUrl;

    public long expired;

    public int mode;

    public String url;

    public int priority;

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(BannerTable._ID, rowId);
        cv.put(BannerTable.PIC_URL, picUrl);
        cv.put(BannerTable.EXPIRED, expired);
        cv.put(BannerTable.MODE, mode);
        cv.put(BannerTable.URL, url);
        cv.put(BannerTable.PRIORITY, priority);
        return cv;
    }

    public static class BannerTable {
        public static final String TABLE_NAME = "banner";
        public static final String _ID = "_id";
        public static final String PIC_URL = "pic_url";
        public static final String EXPIRED = "expired";
        public static final String MODE = "mode";
        public static final String URL = "url";
        public static final String PRIORITY = "priority";
        public static final int BANNER_URI_GLOBAL = 33;
        public static final int BANNER_URI_DETAIL = 34;
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.tencent.ttpic.banner";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.tencent.ttpic.banner";
    }
    /**
     * A column is read only when the cursor has it, because getColumnIndex gives -1 otherwise.
     * With a narrow projection, the other fields keep their current values. Values come from the
     * cursor's current position, and the method returns this so calls can be chained.
     */
    public BannerRow fromCursor(Cursor cursor) {
        int idIndex = cursor.getColumnIndex(BannerTable._ID);
        if (idIndex != -1) {
            rowId = cursor.getLong(idIndex);
        }

        int picIndex = cursor.getColumnIndex(BannerTable.PIC_URL);
        if (picIndex != -1) {
            picUrl = cursor.getString(picIndex);
        }
        int expIndex = cursor.getColumnIndex(BannerTable.EXPIRED);
        if (expIndex != -1) {
            expired = cursor.getLong(expIndex);
        }
        int modeIndex = cursor.getColumnIndex(BannerTable.MODE);
        if (modeIndex != -1) {
            mode = cursor.getInt(modeIndex);
        }
        int urlIndex = cursor.getColumnIndex(BannerTable.URL);
        if (urlIndex != -1) {
            url = cursor.getString(urlIndex);
        }
        int priorityIndex = cursor.getColumnIndex(BannerTable.PRIORITY);
        if (priorityIndex != -1) {
            priority = cursor.getInt(priorityIndex);
        }
        return this;
    }
}
