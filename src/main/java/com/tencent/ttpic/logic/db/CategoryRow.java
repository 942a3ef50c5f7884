/*
 * Holds one category row and converts it to and from database form: id, name, parent, type, flag,
 * priority, icon URL and a minimum version number. toContentValues supplies the id and name keys
 * that ResourceProvider's insertCategory requires. fromCursor copies back whichever columns a
 * query returned. CategoryTable names the columns, the matcher codes for the whole table and for
 * one id, and the MIME types.
 */
package com.tencent.ttpic.logic.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class CategoryRow implements BaseColumns, DbRow {

    public static final Uri CONTENT_URI = Uri.parse("content://" + ResourceProvider.AUTHORITY + "/" + CategoryTable.TABLE_NAME);

    /**
     * The signature takes iconUrl before parentId, but each value is stored in its matching field.
     * flag is not set here and stays 0.
     */
    public CategoryRow(String id, String name, String iconUrl, String parentId, int priority, int type, int miniSptVersion) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.iconUrl = iconUrl;
        this.priority = priority;
        this.type = type;
        this.miniSptVersion = miniSptVersion;
    }

    public CategoryRow() {
    }

    public String id;

    public String name;

    public String parentId;

    /**
     * Defaults such as 0 here and 5 for miniSptVersion survive fromCursor when the cursor lacks
     * that column.
     */
    public int type = 0;

    public int flag;

    public int priority;

    public String iconUrl;

    public int miniSptVersion = 5;

    /**
     * Writes all eight columns. The text id is the key that the provider's single-row category
     * path filters on; there is no _id column here.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(CategoryTable.ID, id);
        cv.put(CategoryTable.NAME, name);
        cv.put(CategoryTable.PARENT_ID, parentId);
        cv.put(CategoryTable.TYPE, type);
        cv.put(CategoryTable.FLAG, flag);
        cv.put(CategoryTable.ICON_URL, iconUrl);
        cv.put(CategoryTable.MINI_SPT_VERSION, miniSptVersion);
        cv.put(CategoryTable.PRIORITY, priority);
        return cv;
    }

    public static class CategoryTable {
        public static final String TABLE_NAME = "category";
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String PARENT_ID = "parent_id";
        public static final String TYPE = "type";
        public static final String FLAG = "flag";
        public static final String ICON_URL = "icon_url";
        public static final String MINI_SPT_VERSION = "mini_spt_version";
        public static final String PRIORITY = "priority";
        public static final int CATEGORY_URI_GLOBAL = 17;
        public static final int CATEGORY_URI_DETAIL = 18;
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.tencent.ttpic.category";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.tencent.ttpic.category";
    }

    /**
     * Each lookup returns -1 when the projection omits the column, and then the field keeps its
     * current value. A reused object can therefore carry values from an earlier row for any
     * missing column. The method returns this.
     */
    public CategoryRow fromCursor(Cursor cursor) {
        int idIndex = cursor.getColumnIndex(CategoryTable.ID);
        if (idIndex != -1) {
            id = cursor.getString(idIndex);
        }
        int nameIndex = cursor.getColumnIndex(CategoryTable.NAME);
        if (nameIndex != -1) {
            name = cursor.getString(nameIndex);
        }
        int parentIndex = cursor.getColumnIndex(CategoryTable.PARENT_ID);
        if (parentIndex != -1) {
            parentId = cursor.getString(parentIndex);
        }
        int typeIndex = cursor.getColumnIndex(CategoryTable.TYPE);
        if (typeIndex != -1) {
            type = cursor.getInt(typeIndex);
        }
        int flagIndex = cursor.getColumnIndex(CategoryTable.FLAG);
        if (flagIndex != -1) {
            flag = cursor.getInt(flagIndex);
        }

        int iconIndex = cursor.getColumnIndex(CategoryTable.ICON_URL);
        if (iconIndex != -1) {
            iconUrl = cursor.getString(iconIndex);
        }
        int sptVersionIndex = cursor.getColumnIndex(CategoryTable.MINI_SPT_VERSION);
        if (sptVersionIndex != -1) {
            miniSptVersion = cursor.getInt(sptVersionIndex);
        }
        int priorityIndex = cursor.getColumnIndex(CategoryTable.PRIORITY);
        if (priorityIndex != -1) {
            priority = cursor.getInt(priorityIndex);
        }
        return this;
    }

}
