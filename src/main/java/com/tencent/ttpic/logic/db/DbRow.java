/*
 * Lets a row object expose its fields as ContentValues keyed by column name.
 */
package com.tencent.ttpic.logic.db;

import android.content.ContentValues;

public interface DbRow {

    public ContentValues toContentValues();
}
