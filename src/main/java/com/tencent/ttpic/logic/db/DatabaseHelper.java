/*
 * Creates the material, category, banner, op, op detail and buckle history tables on a fresh
 * database, then seeds the material table with the built-in frames, buckles, collage templates and
 * cosmetics. The four-argument insert forwards to the five-argument one with a null sub category.
 * Every seeded row gets type 1, which MaterialQueryBuilder counts as available whatever the
 * status. Every seeded row also keeps the default mask of 0, so CollageActivity shows none of the
 * seeded templates as locked.
 */
package com.tencent.ttpic.logic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the six tables that ResourceProvider serves, with the materials the app ships.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "ttpic.db";

    /**
     * onUpgrade does nothing, so raising this number would open existing databases with their old
     * tables kept as they are.
     */
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The material id column is neither unique nor the key, so inserting the same id twice
        // gives two rows, told apart only by _id.
        db.execSQL("CREATE TABLE material (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT,"
                + " type INTEGER DEFAULT 0, category_id TEXT, sub_category_id TEXT, status INTEGER DEFAULT 0,"
                + " flag INTEGER DEFAULT 0, path TEXT, priority INTEGER DEFAULT 0,"
                + " priority_local INTEGER DEFAULT 0, version INTEGER DEFAULT 0, mask INTEGER DEFAULT 0,"
                + " created INTEGER, modified INTEGER)");
        db.execSQL("CREATE TABLE " + CategoryRow.CategoryTable.TABLE_NAME + " (id TEXT PRIMARY KEY, name TEXT,"
                + " parent_id TEXT, type INTEGER DEFAULT 0, flag INTEGER DEFAULT 0, icon_url TEXT,"
                + " mini_spt_version INTEGER DEFAULT 5, priority INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + BannerRow.BannerTable.TABLE_NAME + " (_id INTEGER PRIMARY KEY, pic_url TEXT,"
                + " expired INTEGER, mode INTEGER, url TEXT, priority INTEGER)");
        db.execSQL("CREATE TABLE op (_id INTEGER PRIMARY KEY, version INTEGER DEFAULT 0,"
                + " status INTEGER DEFAULT 0, time_begin INTEGER, time_expired INTEGER)");
        db.execSQL("CREATE TABLE op_detail (_id INTEGER PRIMARY KEY AUTOINCREMENT, op_id INTEGER,"
                + " item_id INTEGER, key TEXT, value TEXT)");
        db.execSQL("CREATE TABLE " + BuckleHistoryRow.BuckleHistoryTable.TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, src_url TEXT, mask_url TEXT,"
                + " mask_width INTEGER, mask_height INTEGER)");
        insertBuiltIn(db, "frame_white", "White", "frame", "frame/white.png");
        insertBuiltIn(db, "frame_gold", "Gold", "frame", "frame/gold.png");
        insertBuiltIn(db, "buckle_lift", "Lift", "buckle", "assets://lazysnap/lift");
        insertBuiltIn(db, "buckle_soft", "Soft", "buckle", "assets://lazysnap/soft");
        insertBuiltIn(db, "collage_grid", "Grid", "collage", "assets://collage/grid");
        insertBuiltIn(db, "collage_strip", "Strip", "collage", "assets://collage/strip");
        // Cosmetics rows carry a sub category, so a query can narrow them by sub_category_id. Rows
        // from the shorter overload store NULL there, and NULL never equals a given sub id.
        insertBuiltIn(db, "cosmetics_lips_red", "Red", "cosmetics", "cosmetics_lips", "assets://cosmetics/lips_red");
        insertBuiltIn(db, "cosmetics_lips_pink", "Pink", "cosmetics", "cosmetics_lips", "assets://cosmetics/lips_pink");
        insertBuiltIn(db, "cosmetics_blush_rose", "Rose", "cosmetics", "cosmetics_blush", "assets://cosmetics/blush_rose");
        insertBuiltIn(db, "cosmetics_shadow_brown", "Brown", "cosmetics", "cosmetics_shadow",
                "assets://cosmetics/shadow_brown");
        insertBuiltIn(db, "cosmetics_pack_party", "Party", "cosmetics", "cosmetics_pack", "assets://cosmetics/pack_party");
    }

    /** A material the app ships: its files are assets under the path. */
    private static void insertBuiltIn(SQLiteDatabase db, String id, String name, String category, String path) {
        insertBuiltIn(db, id, name, category, null, path);
    }

    private static void insertBuiltIn(SQLiteDatabase db, String id, String name, String category, String subCategory,
            String path) {
        // Values go as bind arguments, so a quote in a name can't break the statement. Status,
        // priority, priority_local and mask take their column default of 0.
        db.execSQL("INSERT INTO material (id, name, type, category_id, sub_category_id, path) VALUES (?, ?, 1, ?, ?, ?)",
                new Object[] {id, name, category, subCategory, path});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
