/*
 * Converts between buckle-history rows and objects that hold a source URL, a mask URL and a mask
 * size. toContentValues feeds ResourceProvider's inserts and updates for the buckle_history_2_0
 * table, and fromCursor reads query results back. BuckleHistoryTable supplies the column names,
 * matcher codes and MIME types that the provider switches on.
 */
package com.tencent.ttpic.logic.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class BuckleHistoryRow implements BaseColumns, DbRow {

	/**
	 * This field is static final and built at class initialization, so it captures AUTHORITY as it
	 * stands at that moment.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ ResourceProvider.AUTHORITY + "/"
			+ BuckleHistoryTable.TABLE_NAME);

	public long rowId;

	public String srcUrl;

	public String maskUrl;
	
	public int maskWidth;
	
	public int maskHeight;

	/**
	 * rowId is not written; only the four data columns are. srcUrl is the key that
	 * insertBuckleHistory requires. It counts as present even when it is null, because the key is
	 * still put.
	 */
	@Override
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(BuckleHistoryTable.SRC_URL, srcUrl);
		cv.put(BuckleHistoryTable.MASK_URL, maskUrl);
		cv.put(BuckleHistoryTable.MASK_WIDTH, maskWidth);
		cv.put(BuckleHistoryTable.MASK_HEIGHT, maskHeight);
		return cv;
	}

	public static class BuckleHistoryTable {
		public static final String TABLE_NAME = "buckle_history_2_0";
		public static final String _ID = "_id";
		public static final String SRC_URL = "src_url";
		public static final String MASK_URL = "mask_url";
		public static final String MASK_WIDTH = "mask_width";
		public static final String MASK_HEIGHT = "mask_height";
		public static final int BUCKLE_HISTORY_GLOBAL = 81;
		public static final int BUCKLE_HISTORY_DETAIL = 82;
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.tencent.ttpic.buckle_history";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.tencent.ttpic.buckle_history";
	}

	/**
	 * Columns missing from the cursor leave their fields unchanged, and the method returns this.
	 */
	public BuckleHistoryRow fromCursor(Cursor cursor) {
		int idIndex = cursor.getColumnIndex(BuckleHistoryTable._ID);
		if (idIndex != -1) {
			rowId = cursor.getLong(idIndex);
		}

		int srcIndex = cursor.getColumnIndex(BuckleHistoryTable.SRC_URL);
		if (srcIndex != -1) {
			srcUrl = cursor.getString(srcIndex);
		}
		int maskIndex = cursor.getColumnIndex(BuckleHistoryTable.MASK_URL);
		if (maskIndex != -1) {
			maskUrl = cursor.getString(maskIndex);
		}
		int widthIndex = cursor.getColumnIndex(BuckleHistoryTable.MASK_WIDTH);
		if (widthIndex != -1) {
			maskWidth = cursor.getInt(widthIndex);
		}
		int heightIndex = cursor.getColumnIndex(BuckleHistoryTable.MASK_HEIGHT);
		if (heightIndex != -1) {
			maskHeight = cursor.getInt(heightIndex);
		}

		return this;
	}

}
