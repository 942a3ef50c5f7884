/*
 * A content provider that fronts one SQLite database holding material, category, banner, op,
 * op_detail and buckle-history tables. A UriMatcher built in onCreate turns each request URI into
 * an integer code. insert, bulkInsert, update and delete switch on that code to pick a table, add
 * a key = ? condition for single-row paths, do their database work while holding MaterialDao.LOCK,
 * and then notify observers. query and getType use the same matching without taking the lock, and
 * onCreate must run before any of them because it creates the database helper, fixes the authority
 * and fills the matcher.
 */
package com.tencent.ttpic.logic.db;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.ttpic.util.PathUtil;

public class ResourceProvider extends ContentProvider {

  private static final String TAG = ResourceProvider.class.getSimpleName();

  /**
   * This starts as a suffix, and onCreate puts the package name in front of it. The row classes
   * read this value into their CONTENT_URI constants.
   */
  public static String AUTHORITY = ".provider.ResourceProvider";

  /**
   * Static and rebuilt on each onCreate. It maps paths to the codes that every switch below
   * depends on.
   */
  private static UriMatcher uriMatcher;

  private DatabaseHelper dbHelper;

  /**
   * Builds the argument array for a "key = ? AND (where)" clause. The path id must come first
   * because its placeholder comes before the caller's placeholders. For id "12" and whereArgs
   * {"x"} the result is {"12", "x"}, and null or empty whereArgs give {"12"}.
   */
  private static String[] withIdArg(String id, String[] whereArgs) {
    if (whereArgs == null || whereArgs.length == 0) {
      return new String[] {id};
    }
    String[] args = new String[whereArgs.length + 1];
    args[0] = id;
    System.arraycopy(whereArgs, 0, args, 1, whereArgs.length);
    return args;
  }

  /**
   * Sets created and modified to the current time in milliseconds when they are absent or 0. It
   * then requires id and name and throws SQLException if either is missing. "id" is passed as the
   * null-column hack, and the result is the new row id, or -1 from SQLiteDatabase.insert on
   * failure.
   */
  private long insertMaterial(ContentValues contentValues) {
    Long now = System.currentTimeMillis();
    if (!contentValues.containsKey("created")
        || contentValues.getAsInteger("created") == 0) {
      contentValues.put("created", now);
    }
    if (!contentValues.containsKey("modified")
        || contentValues.getAsInteger("modified") == 0) {
      contentValues.put("modified", now);
    }
    if (!contentValues.containsKey("id")) {
      throw new SQLException("Failed to insert material row because id is needed " + contentValues);
    }
    if (!contentValues.containsKey("name")) {
      throw new SQLException(
          "Failed to insert material row because name is needed " + contentValues);
    }

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    return db.insert("material", "id", contentValues);
  }

  /**
   * Rejects values that lack the category id key or the name key. A key put with a null value
   * still passes the check. Returns the row id, or -1 on failure.
   */
  private long insertCategory(ContentValues contentValues) {
    if (!contentValues.containsKey(CategoryRow.CategoryTable.ID)) {
      throw new SQLException(
          "Failed to insert category row because id is needed " + contentValues);
    }
    if (!contentValues.containsKey(CategoryRow.CategoryTable.NAME)) {
      throw new SQLException(
          "Failed to insert category row because name is needed " + contentValues);
    }

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    return db.insert(CategoryRow.CategoryTable.TABLE_NAME, CategoryRow.CategoryTable.ID,
        contentValues);
  }

  /**
   * The banner, op, op_detail and buckle inserts share one pattern: check one required key with
   * containsKey, then do a plain insert that returns -1 on failure.
   */
  private long insertBanner(ContentValues contentValues) {
    if (!contentValues.containsKey(BannerRow.BannerTable._ID)) {
      throw new SQLException("Failed to insert banner row because id is needed " + contentValues);
    }

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    return db.insert(BannerRow.BannerTable.TABLE_NAME, BannerRow.BannerTable._ID, contentValues);
  }

  private long insertOp(ContentValues contentValues) {
    if (!contentValues.containsKey("_id")) {
      throw new SQLException("Failed to insert op row because id is needed " + contentValues);
    }

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    return db.insert("op", "_id", contentValues);
  }

  private long insertOpDetail(ContentValues contentValues) {
    if (!contentValues.containsKey("op_id")) {
      throw new SQLException(
          "Failed to insert op detail row because op id is needed " + contentValues);
    }

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    return db.insert("op_detail", "op_id", contentValues);
  }
  
  /**
   * Requires src_url only, and also passes it as the null-column hack.
   */
  private long insertBuckleHistory(ContentValues contentValues) {
	    if (!contentValues.containsKey(BuckleHistoryRow.BuckleHistoryTable.SRC_URL)) {
	        throw new SQLException("Failed to insert buckle row because src_url is needed " + contentValues);
	      }

	      SQLiteDatabase db = dbHelper.getWritableDatabase();
	      return db.insert(BuckleHistoryRow.BuckleHistoryTable.TABLE_NAME, BuckleHistoryRow.BuckleHistoryTable.SRC_URL, contentValues);
	}
  
  /**
   * Inserts each value set through the per-table helper chosen by the matched code and counts the
   * results above 0. It then sends one notifyChange on the table URI, but only if something was
   * inserted. There is no transaction: a helper's SQLException stops the loop, and rows already
   * inserted stay. Returns the count, or throws SQLException when the count is 0, which includes
   * an empty values array.
   */
  @Override
  public int bulkInsert(Uri uri, ContentValues[] values) {
    int numInserted = 0;

    // Other code that synchronizes on MaterialDao.LOCK shares this lock, so writes here do not
    // interleave with that code.
    synchronized (MaterialDao.LOCK) {
      switch (uriMatcher.match(uri)) {
        // The plain material path and its typed subpaths all write to the one material table. Code
        // 2, the single-row path, is not accepted here and falls to the default case.
        case 1:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
          for (ContentValues cv : values) {
            long pk = insertMaterial(cv);
            if (pk > 0) {
              numInserted++;
            }
          }
          if (numInserted > 0) {
            // Notifies on MaterialMetaData.CONTENT_URI instead of the request URI, so observers
            // registered on the table URI hear about inserts made through a subpath.
            Uri tblNotifyUri = MaterialMetaData.CONTENT_URI;
            getContext().getContentResolver().notifyChange(tblNotifyUri, null);
          }
          break;
        case CategoryRow.CategoryTable.CATEGORY_URI_GLOBAL:
          for (ContentValues cv : values) {
            long pk = insertCategory(cv);
            if (pk > 0) {
              numInserted++;
            }
          }
          if (numInserted > 0) {
            Uri tblNotifyUri = CategoryRow.CONTENT_URI;
            getContext().getContentResolver().notifyChange(tblNotifyUri, null);
          }
          break;
        case BannerRow.BannerTable.BANNER_URI_GLOBAL:
          for (ContentValues cv : values) {
            long pk = insertBanner(cv);
            if (pk > 0) {
              numInserted++;
            }
          }
          if (numInserted > 0) {
            Uri tblNotifyUri = BannerRow.CONTENT_URI;
            getContext().getContentResolver().notifyChange(tblNotifyUri, null);
          }
          break;
        // The op, op_detail and buckle branches repeat the material pattern, each with its own
        // helper and notification URI.
        case 49:
          for (ContentValues cv : values) {
            long pk = insertOp(cv);
            if (pk > 0) {
              numInserted++;
            }
          }
          if (numInserted > 0) {
            Uri tblNotifyUri = OpMetaData.CONTENT_URI;
            getContext().getContentResolver().notifyChange(tblNotifyUri, null);
          }
          break;
        case 65:
          for (ContentValues cv : values) {
            long pk = insertOpDetail(cv);
            if (pk > 0) {
              numInserted++;
            }
          }
          if (numInserted > 0) {
            Uri tblNotifyUri = OpDetailMetaData.CONTENT_URI;
            getContext().getContentResolver().notifyChange(tblNotifyUri, null);
          }
          break;
		case BuckleHistoryRow.BuckleHistoryTable.BUCKLE_HISTORY_GLOBAL:
			for (ContentValues cv : values) {
			    long pk = insertBuckleHistory(cv);
			    if (pk > 0) {
			        numInserted++;
			    }
			}
			 if (numInserted > 0) {
		            Uri tblNotifyUri = BuckleHistoryRow.CONTENT_URI;
		            getContext().getContentResolver().notifyChange(tblNotifyUri, null);
		    }
			break;
        // Single-row codes such as 2, 18 and 34 also land here, because a batch needs a table
        // path.
        default:
          throw new IllegalArgumentException("Unknown URI: " + uri);
      }
    }
    // Every failed or empty batch ends here, after the lock has been released.
    if (numInserted > 0) {
      return numInserted;
    } else {
      throw new SQLException("Failed to insert row into " + uri);
    }
  }

  /**
   * Deletes from the table chosen by the matched code. Single-row codes take the id from the
   * second path segment and combine "key = ?" with the caller's where clause, wrapped in
   * parentheses. Returns the row count from SQLite.
   */
  @Override
  public int delete(Uri uri, String where, String[] whereArgs) {
    int deleted = 0;
    // The database is opened before the lock is taken; only the delete calls run under the lock.
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    synchronized (MaterialDao.LOCK) {
      switch (uriMatcher.match(uri)) {
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
          deleted =
              db.delete("material", where, whereArgs);
          break;
        case 1:
          deleted =
              db.delete("material", where, whereArgs);
          break;
        case 2: {
          String id = uri.getPathSegments().get(1);
          deleted =
              db.delete("material",
                  "id = ?"
                      + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                  withIdArg(id, whereArgs));
          break;
        }
        case CategoryRow.CategoryTable.CATEGORY_URI_GLOBAL:
          deleted = db.delete(CategoryRow.CategoryTable.TABLE_NAME, where, whereArgs);
          break;
        case CategoryRow.CategoryTable.CATEGORY_URI_DETAIL: {
          String id = uri.getPathSegments().get(1);
          deleted =
              db.delete(CategoryRow.CategoryTable.TABLE_NAME,
                  CategoryRow.CategoryTable.ID + " = ?"
                      + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                  withIdArg(id, whereArgs));
          break;
        }
        case BannerRow.BannerTable.BANNER_URI_GLOBAL:
          deleted = db.delete(BannerRow.BannerTable.TABLE_NAME, where, whereArgs);
          break;
        case BannerRow.BannerTable.BANNER_URI_DETAIL: {
          String id = uri.getPathSegments().get(1);
          deleted =
              db.delete(BannerRow.BannerTable.TABLE_NAME,
                  BannerRow.BannerTable._ID + " = ?"
                      + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                  withIdArg(id, whereArgs));
          break;
        }
        case 49:
          deleted = db.delete("op", where, whereArgs);
          break;
        case 50: {
          String id = uri.getPathSegments().get(1);
          deleted =
              db.delete("op",
                  "_id = ?"
                      + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                  withIdArg(id, whereArgs));
          break;
        }
        case 65:
          deleted = db.delete("op_detail", where, whereArgs);
          break;
        // The single-row op_detail path filters on op_id, not on _id.
        case 66:
          {
              String id = uri.getPathSegments().get(1);
              deleted =
                      db.delete("op_detail",
                              "op_id = ?"
                                      + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                              withIdArg(id, whereArgs));
              break;
          }
		case BuckleHistoryRow.BuckleHistoryTable.BUCKLE_HISTORY_GLOBAL:
			deleted = db.delete(BuckleHistoryRow.BuckleHistoryTable.TABLE_NAME, where, whereArgs);
			break;
		case BuckleHistoryRow.BuckleHistoryTable.BUCKLE_HISTORY_DETAIL:
			String id = uri.getPathSegments().get(1);
			deleted = db
					.delete(BuckleHistoryRow.BuckleHistoryTable.TABLE_NAME,
							BuckleHistoryRow.BuckleHistoryTable._ID
									+ " = ?"
									+ (!TextUtils.isEmpty(where) ? " AND ("
											+ where + ")" : ""),
									withIdArg(id, whereArgs));
			break;
        default:
          throw new IllegalArgumentException("Unknow URI " + uri);
      }
    }
    // This runs for every matched code, even when deleted is 0.
    getContext().getContentResolver().notifyChange(uri, null);
    return deleted;
  }

  /**
   * Maps each matched code to a directory MIME type or a single-item MIME type. The material and
   * op types are inline strings; the others come from the row classes' table constants. An
   * unmatched URI throws instead of returning null.
   */
  @Override
  public String getType(Uri uri) {
    String type = null;
    switch (uriMatcher.match(uri)) {
      case 1:
        type = "vnd.android.cursor.dir/vnd.tencent.ttpic.material";
        break;
      case 2:
        type = "vnd.android.cursor.item/vnd.tencent.ttpic.material";
        break;
      case CategoryRow.CategoryTable.CATEGORY_URI_GLOBAL:
        type = CategoryRow.CategoryTable.CONTENT_TYPE;
        break;
      case CategoryRow.CategoryTable.CATEGORY_URI_DETAIL:
        type = CategoryRow.CategoryTable.CONTENT_ITEM_TYPE;
        break;
      case BannerRow.BannerTable.BANNER_URI_GLOBAL:
        type = BannerRow.BannerTable.CONTENT_TYPE;
        break;
      case BannerRow.BannerTable.BANNER_URI_DETAIL:
        type = BannerRow.BannerTable.CONTENT_ITEM_TYPE;
        break;
      case 49:
        type = "vnd.android.cursor.dir/vnd.tencent.ttpic.op";
        break;
      case 50:
        type = "vnd.android.cursor.item/vnd.tencent.ttpic.op";
        break;
      case 65:
        type = "vnd.android.cursor.dir/vnd.tencent.ttpic.op_detail";
        break;
      case 66:
        type = "vnd.android.cursor.item/vnd.tencent.ttpic.op_detail";
        break;
	case BuckleHistoryRow.BuckleHistoryTable.BUCKLE_HISTORY_GLOBAL:
		type = BuckleHistoryRow.BuckleHistoryTable.CONTENT_TYPE;
		break;
	case BuckleHistoryRow.BuckleHistoryTable.BUCKLE_HISTORY_DETAIL:
		type = BuckleHistoryRow.BuckleHistoryTable.CONTENT_ITEM_TYPE;
		break;
      default:
        throw new IllegalArgumentException("Unknow URI: " + uri);
    }
    return type;
  }

  /**
   * Copies the incoming values, so the created and modified stamps that insertMaterial adds never
   * reach the caller's map. Null values become an empty set, which then fails the required-key
   * check. On success the method notifies and returns a URI made of the table URI plus the
   * inserted key. A helper result of -1 breaks out of the switch to the SQLException at the end.
   */
  @Override
  public Uri insert(Uri uri, ContentValues contentValues) {
    ContentValues cv;
    if (contentValues != null) {
      cv = new ContentValues(contentValues);
    } else {
      cv = new ContentValues();
    }
    synchronized (MaterialDao.LOCK) {
      switch (uriMatcher.match(uri)) {
        case 1:
        case 7:
        case 3:
        case 4:
        case 5:
        case 6:
          // pk is declared in this case and reused by later cases. That is legal because a switch
          // body is a single scope.
          long pk = insertMaterial(cv);
          if (pk > 0) {
            Uri materialUri = Uri.parse(MaterialMetaData.CONTENT_URI + "/" + cv
                .getAsString("id"));
            getContext().getContentResolver().notifyChange(materialUri, null);
            return materialUri;
          }
          break;
        case CategoryRow.CategoryTable.CATEGORY_URI_GLOBAL:
          pk = insertCategory(cv);
          if (pk > 0) {
            Uri categoryUri =
                Uri.parse(CategoryRow.CONTENT_URI + "/" + cv.getAsString(CategoryRow.CategoryTable.ID));
            getContext().getContentResolver().notifyChange(categoryUri, null);
            return categoryUri;
          }
          break;
        case BannerRow.BannerTable.BANNER_URI_GLOBAL:
          pk = insertBanner(cv);
          if (pk > 0) {
            // Banner, op and op_detail build their URI from the key read as an Integer, while
            // material and category use the string id.
            Uri bannerUri =
                Uri.parse(BannerRow.CONTENT_URI + "/" + cv.getAsInteger(BannerRow.BannerTable._ID));
            getContext().getContentResolver().notifyChange(bannerUri, null);
            return bannerUri;
          }
          break;
        case 49:
          pk = insertOp(cv);
          if (pk > 0) {
            Uri opUri = Uri.parse(OpMetaData.CONTENT_URI + "/" + cv.getAsInteger("_id"));
            getContext().getContentResolver().notifyChange(opUri, null);
            return opUri;
          }
          break;
        case 65:
          pk = insertOpDetail(cv);
          if (pk > 0) {
            Uri opDetailUri =
                Uri.parse(OpDetailMetaData.CONTENT_URI + "/" + cv.getAsInteger("op_id"));
            getContext().getContentResolver().notifyChange(opDetailUri, null);
            return opDetailUri;
          }
          break;
		case BuckleHistoryRow.BuckleHistoryTable.BUCKLE_HISTORY_GLOBAL:
			pk = insertBuckleHistory(cv);
			if (pk > 0) {
				// Returns the table URI itself, with no row key appended.
				Uri buckleUri = BuckleHistoryRow.CONTENT_URI;
				getContext().getContentResolver().notifyChange(buckleUri, null);
				return buckleUri;
			}
			break;
        default:
          throw new IllegalArgumentException("Unknown URI: " + uri);
      }
    }
    // Reached when the matched helper returned -1.
    throw new SQLException("Failed to insert row into " + uri);
  }

  @Override
  public boolean onCreate() {
    dbHelper = new DatabaseHelper(getContext());

    // AUTHORITY must be complete before the matcher is filled, because every addURI below uses it.
    // The result is the package name followed by ".provider.ResourceProvider".
    AUTHORITY = getContext().getPackageName() + AUTHORITY;

    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    // material url
    uriMatcher.addURI(AUTHORITY, "material", 1);
    uriMatcher.addURI(AUTHORITY,
        "material/text",
        3);
    uriMatcher.addURI(AUTHORITY,
        "material/frame",
        4);
    uriMatcher.addURI(AUTHORITY,
        "material/collage",
        5);
    uriMatcher.addURI(AUTHORITY,
        "material/batch",
        6);
    uriMatcher.addURI(AUTHORITY,
            "material/buckle",
            7);
    // Matches any single segment under material and gives the single-row code 2, which query,
    // update and delete use.
    uriMatcher.addURI(AUTHORITY, "material/*",
        2);
    // category url
    uriMatcher.addURI(AUTHORITY, CategoryRow.CategoryTable.TABLE_NAME,
        CategoryRow.CategoryTable.CATEGORY_URI_GLOBAL);
    uriMatcher.addURI(AUTHORITY, CategoryRow.CategoryTable.TABLE_NAME + "/*",
        CategoryRow.CategoryTable.CATEGORY_URI_DETAIL);
    // banner url
    uriMatcher.addURI(AUTHORITY, BannerRow.BannerTable.TABLE_NAME,
        BannerRow.BannerTable.BANNER_URI_GLOBAL);
    uriMatcher.addURI(AUTHORITY, BannerRow.BannerTable.TABLE_NAME + "/*",
        BannerRow.BannerTable.BANNER_URI_DETAIL);
    // op url
    uriMatcher.addURI(AUTHORITY, "op", 49);
    uriMatcher.addURI(AUTHORITY, "op/*", 50);
    // op detail url
    uriMatcher.addURI(AUTHORITY, "op_detail",
        65);
    uriMatcher.addURI(AUTHORITY, "op_detail/*",
        66);

    //buckle history
    uriMatcher.addURI(AUTHORITY, BuckleHistoryRow.BuckleHistoryTable.TABLE_NAME, 
    		BuckleHistoryRow.BuckleHistoryTable.BUCKLE_HISTORY_GLOBAL);
    uriMatcher.addURI(AUTHORITY, BuckleHistoryRow.BuckleHistoryTable.TABLE_NAME + "/*", 
    		BuckleHistoryRow.BuckleHistoryTable.BUCKLE_HISTORY_DETAIL);
    return true;
  }

  /**
   * Picks the table and, for single-row codes, adds an escaped equality on the path id with
   * appendWhere; SQLiteQueryBuilder ANDs this with the caller's selection. The default order is
   * "priority DESC" for material and category and "_id ASC" for banner and buckle history. This
   * method runs without MaterialDao.LOCK.
   */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
    String orderBy = null;
    switch (uriMatcher.match(uri)) {
      case 1:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
        sqb.setTables("material");
        orderBy = (TextUtils.isEmpty(sortOrder)) ? "priority DESC" : sortOrder;
        break;
      case 2:
        sqb.setTables("material");
        // appendWhereEscapeString quotes the id, so "material/abc" yields the condition id =
        // 'abc'.
        sqb.appendWhere("id = ");
        sqb.appendWhereEscapeString(uri.getPathSegments().get(1));
        orderBy = (TextUtils.isEmpty(sortOrder)) ? "priority DESC" : sortOrder;
        break;
      case CategoryRow.CategoryTable.CATEGORY_URI_GLOBAL:
        sqb.setTables(CategoryRow.CategoryTable.TABLE_NAME);
        orderBy = (TextUtils.isEmpty(sortOrder)) ? "priority DESC" : sortOrder;
        break;
      case CategoryRow.CategoryTable.CATEGORY_URI_DETAIL:
        sqb.setTables(CategoryRow.CategoryTable.TABLE_NAME);
        sqb.appendWhere(CategoryRow.CategoryTable.ID + " = ");
        sqb.appendWhereEscapeString(uri.getPathSegments().get(1));
        orderBy = (TextUtils.isEmpty(sortOrder)) ? "priority DESC" : sortOrder;
        break;
      case BannerRow.BannerTable.BANNER_URI_GLOBAL:
        sqb.setTables(BannerRow.BannerTable.TABLE_NAME);
        orderBy = (TextUtils.isEmpty(sortOrder)) ? "_id ASC" : sortOrder;
        break;
      case BannerRow.BannerTable.BANNER_URI_DETAIL:
        sqb.setTables(BannerRow.BannerTable.TABLE_NAME);
        sqb.appendWhere(BannerRow.BannerTable._ID + " = ");
        sqb.appendWhereEscapeString(uri.getPathSegments().get(1));
        orderBy = (TextUtils.isEmpty(sortOrder)) ? "_id ASC" : sortOrder;
        break;
      // orderBy stays null for op and op_detail, so the caller's sortOrder is not applied to these
      // tables.
      case 49:
        sqb.setTables("op");
        break;
      case 50:
        sqb.setTables("op");
        sqb.appendWhere("_id = ");
        sqb.appendWhereEscapeString(uri.getPathSegments().get(1));
        break;
      case 65:
        sqb.setTables("op_detail");
        break;
      case 66:
        sqb.setTables("op_detail");
        sqb.appendWhere("op_id = ");
        sqb.appendWhereEscapeString(uri.getPathSegments().get(1));
        break;
	case BuckleHistoryRow.BuckleHistoryTable.BUCKLE_HISTORY_GLOBAL:
	// The detail path shares the global setup, and its id segment narrows the result to that row.
	case BuckleHistoryRow.BuckleHistoryTable.BUCKLE_HISTORY_DETAIL:
		sqb.setTables(BuckleHistoryRow.BuckleHistoryTable.TABLE_NAME);
		// match is called a second time here to tell the two buckle codes apart.
		if (uriMatcher.match(uri) == BuckleHistoryRow.BuckleHistoryTable.BUCKLE_HISTORY_DETAIL) {
			sqb.appendWhere(BuckleHistoryRow.BuckleHistoryTable._ID + " = ");
			sqb.appendWhereEscapeString(uri.getPathSegments().get(1));
		}
		orderBy = (TextUtils.isEmpty(sortOrder)) ? "_id ASC" : sortOrder;
		break;
      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    SQLiteDatabase db = null;
    Cursor c = null;
    db = dbHelper.getReadableDatabase();
    c = sqb.query(db, projection, selection, selectionArgs, null, null, orderBy);
    // The cursor watches the request URI, so notifyChange calls that the write methods make on
    // that URI reach it. The URI is set only when MaterialDao.isCursorValid accepts the cursor.
    if (MaterialDao.isCursorValid(c)) {
      c.setNotificationUri(getContext().getContentResolver(), uri);
    }
    return c;
  }

  @Override
  @TargetApi(11)
  public void shutdown() {
    if (PathUtil.hasHoneycomb()) {
      super.shutdown();
    }
    if (dbHelper != null) {
      dbHelper.close();
    }
  }

  /**
   * Uses the same dispatch as delete: single-row codes combine "key = ?" with the caller's where
   * clause. Only the material codes change contentValues, and they write into the caller's own map
   * because it is not copied. Notifies the request URI whatever the count, then returns the count.
   */
  @Override
  public int update(Uri uri, ContentValues contentValues, String where, String[] whereArgs) {
    int updated = 0;
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    synchronized (MaterialDao.LOCK) {
      switch (uriMatcher.match(uri)) {
        case 1:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
          // Keeps modified current on every material update and overrides any modified value the
          // caller passed.
          contentValues.put("modified",
              System.currentTimeMillis());
          updated =
              db.update("material", contentValues, where,
                  whereArgs);
          break;
        case 2: {
          String id = uri.getPathSegments().get(1);
          contentValues.put("modified",
              System.currentTimeMillis());
          updated =
              db.update("material", contentValues,
                  "id = ?"
                      + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                  withIdArg(id, whereArgs));
          break;
        }
        case CategoryRow.CategoryTable.CATEGORY_URI_GLOBAL:
          updated =
              db.update(CategoryRow.CategoryTable.TABLE_NAME, contentValues, where, whereArgs);
          break;
        case CategoryRow.CategoryTable.CATEGORY_URI_DETAIL: {
          String id = uri.getPathSegments().get(1);
          updated =
              db.update(CategoryRow.CategoryTable.TABLE_NAME, contentValues,
                  CategoryRow.CategoryTable.ID + " = ?"
                      + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                  withIdArg(id, whereArgs));
          break;
        }
        case BannerRow.BannerTable.BANNER_URI_GLOBAL:
          updated = db.update(BannerRow.BannerTable.TABLE_NAME, contentValues, where, whereArgs);
          break;
        case BannerRow.BannerTable.BANNER_URI_DETAIL: {
          String id = uri.getPathSegments().get(1);
          updated =
              db.update(BannerRow.BannerTable.TABLE_NAME, contentValues,
                  BannerRow.BannerTable._ID + " = ?"
                      + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                  withIdArg(id, whereArgs));
          break;
        }
        case 49:
          updated = db.update("op", contentValues, where, whereArgs);
          break;
        case 50: {
          String id = uri.getPathSegments().get(1);
          updated =
              db.update("op", contentValues, "_id = ?"
                  + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                  withIdArg(id, whereArgs));
          break;
        }
        case 65:
          updated =
              db.update("op_detail", contentValues, where, whereArgs);
          break;
        case 66:
          {
              String id = uri.getPathSegments().get(1);
              updated =
                      db.update("op_detail", contentValues, "op_id = ?"
                              + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                              withIdArg(id, whereArgs));
              break;
          }
    	  case BuckleHistoryRow.BuckleHistoryTable.BUCKLE_HISTORY_GLOBAL:
          	updated = 
          	db.update(BuckleHistoryRow.BuckleHistoryTable.TABLE_NAME, contentValues, where, whereArgs);
    	  	break;
    	  case BuckleHistoryRow.BuckleHistoryTable.BUCKLE_HISTORY_DETAIL: {
    		  String id = uri.getPathSegments().get(1);
    		  updated =
    				  db.update(BuckleHistoryRow.BuckleHistoryTable.TABLE_NAME, contentValues, BuckleHistoryRow.BuckleHistoryTable._ID + " = ?"
                              + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                              withIdArg(id, whereArgs));
    		  break;
    	  }
        default:
          throw new IllegalArgumentException("Unkown URI " + uri);
      }
    }
    getContext().getContentResolver().notifyChange(uri, null);
    return updated;
  }
}
