/*
 * Static helpers that read and write app data through the ContentResolver: material rows,
 * categories, banners, operations with their key/value detail rows, and the URL history table.
 * Most writes run while holding the shared LOCK monitor. Reads usually run before that block,
 * outside it. The sync methods share one pattern: collect the stored ids (and versions), then
 * under LOCK update newer rows, bulk-insert unseen ones, and delete or mark the ids the new list
 * no longer has. An operation's start/end window and status gate whether its detail rows are read;
 * those rows are grouped by item_id into model objects and sorted. Cursors are closed in finally
 * blocks through closeQuietly, and most failures are printed and turned into a default result such
 * as 0, false, an empty collection or null.
 */
package com.tencent.ttpic.logic.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.content.CursorLoader;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.ttpic.logic.model.AppRecommendItem;
import com.tencent.ttpic.logic.model.NoticeItem;
import com.tencent.ttpic.logic.model.QuestionItem;
import com.tencent.ttpic.util.AppContext;
import com.tencent.ttpic.util.DateUtils;
import com.tencent.ttpic.util.PrefsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MaterialDao {
    private static final String TAG = MaterialDao.class.getSimpleName();
    /**
     * Monitor that the write paths below synchronize on, so their update, insert and delete
     * sequences don't interleave with each other. It is public, so other code can hold it to order
     * its own writes with these.
     */
    public static final Object LOCK = new Object();

    /**
     * 设置category的NEW状态
     * 当flag为0时，如果同一parent下没有其他项为NEW，parent也置为0
     *
     * @return 最后一次更新的行数
     */
    public static int setCategoryFlag(final Context context, final String category, final int flag) {
        if (TextUtils.isEmpty(category)) {
            throw new IllegalArgumentException("Category can't be empty");
        }
        // Holds the row count of the last update that ran. When the parent update also runs, its
        // count replaces the child's, so the caller sees the parent's result. For example, the
        // child updates 1 row and then the parent updates 1 row, giving 1. If the parent step is
        // skipped, the child's count stays.
        int result = 0;
        Cursor cursor = null;
        // Stays empty when the category row is missing, has no parent or the query fails, and an
        // empty value skips the parent step below.
        String parentId = "";
        try {
            cursor = context.getContentResolver().query(CategoryRow.CONTENT_URI, null,
                                                        "id = ? ", new String[] {category}, null);
            if (isCursorValid(cursor) && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Only the first matching row is read, so duplicate ids would use the first row's
                // parent.
                parentId = cursor.getString(cursor.getColumnIndex("parent_id"));
                final ContentValues values = new ContentValues();
                values.put("flag", flag);
                // The update and its change notice run under LOCK together, so observers are told
                // only after this write completes and only when at least one row changed.
                synchronized (LOCK) {
                    result = context.getContentResolver().update(CategoryRow.CONTENT_URI, values, "id = ? ",
                                                                 new String[] {category});
                    if (result > 0) {
                        // Observers registered on the material URI are notified even though the
                        // change is in the category table, so screens watching materials reload
                        // when a category's NEW state changes.
                        context.getContentResolver().notifyChange(MaterialMetaData.CONTENT_URI, null);
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        // Only clearing (flag 0) walks up to the parent; setting a flag never touches the parent
        // here. For example, children A and B share parent P and A is cleared: if B still has flag
        // 1, P keeps its flag, otherwise P is set to 0.
        if (flag == 0 && !TextUtils.isEmpty(parentId)) {
            // 当标记为off的时候，要看同一parent下有没有其他项是ON的状态
            try {
                // The cursor variable is reused after the finally above closed it. Siblings are
                // matched on flag exactly equal to 1, and the child just updated already holds 0
                // when its update succeeded, so it doesn't count.
                cursor = context.getContentResolver().query(CategoryRow.CONTENT_URI, null,
                                                            "parent_id = ? AND flag = ?",
                                                            new String[] {parentId, String.valueOf(1)},
                                                            null);
                // A null cursor is treated the same as no flagged sibling, so the parent is
                // cleared in that case too.
                if (cursor == null || cursor.getCount() == 0) {
                    final ContentValues values = new ContentValues();
                    values.put("flag", flag);
                    synchronized (LOCK) {
                        // Writes the same flag 0 to the parent row, and the parent's count becomes
                        // this method's result.
                        result = context.getContentResolver().update(CategoryRow.CONTENT_URI, values, "id = ? ",
                                                                     new String[] {parentId});
                        if (result > 0) {
                            context.getContentResolver().notifyChange(MaterialMetaData.CONTENT_URI, null);
                        }
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(cursor);
            }
        }
        return result;
    }

    /**
     * 根据素材id设置NEW状态
     *
     * @return 更新的行数
     */
    public static int setFlagForItem(final Context context, final String category, final String id, final int flag) {
        // A null or empty id throws before any query runs.
        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("Category can't be empty");
        }
        int result = 0;
        Cursor cursor = null;
        try {
            // First checks that the row exists under the category-scoped URI, matching on _id
            // rather than id; if nothing matches, no update runs and 0 is returned.
            cursor = context.getContentResolver().query(MaterialMetaData.forCategory(category),
                                                        new String[] {"flag"},
                                                        "_id = ? ", new String[] {id}, null);
            if (isCursorValid(cursor) && cursor.getCount() > 0) {
                final ContentValues values = new ContentValues();
                values.put("flag", flag);
                // Unlike setCategoryFlag, no change notification is sent after this update.
                synchronized (LOCK) {
                    result = context.getContentResolver().update(MaterialMetaData.forCategory(category), values,
                                                                 "_id = ? ", new String[] {id});
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return result;
    }

    /**
     * 根据ID和category删除素材项
     */
    public static int deleteByTypeAndId(final String itemId, final int category) {
        // The int category goes into the where text directly, while itemId is bound as an
        // argument. Uses the application context from AppContext, and provider exceptions reach
        // the caller.
        return AppContext.getContext().getContentResolver().delete(MaterialMetaData.CONTENT_URI,
                                                            "type = " + category + " AND id = ?",
                                                            new String[] {itemId});
    }

    /**
     * 通过id查询素材
     */
    public static Cursor queryMaterialById(final Context context, final String id) {
        // The caller owns the returned cursor, which may be null, and must close it.
        return context.getContentResolver().query(MaterialMetaData.CONTENT_URI, null, "id = ? ",
                                                  new String[] {id}, null);
    }

    /**
     * 查询指定类型的素材
     */
    public static Cursor queryCategoryResourcesDefault(final Context context, final String category, final String id) {
        // Passes -1 for both group and count; what -1 means is decided by MaterialQueryBuilder.
        return queryCategoryResources(context, category, id, -1, -1);
    }

    /**
     * 查询指定类型可供使用的素材
     */
    public static Cursor queryCategoryResources(final Context context, final String category, final String id,
            final int group, final int count) {
        // Only these seven category names are accepted; any other value, null included, throws.
        // The same list guards three other methods below, so they have to be kept in step when a
        // category is added.
        if (!"frame".equals(category) && !"collage".equals(category)
                && !"batch".equals(category) && !"buckle".equals(category)
                && !"text".equals(category) && !"cartoon".equals(category)
                && !"cosmetics".equals(category)) {
            throw new IllegalArgumentException("Unable to load available resource, because the category is illegal, category is " + category);
        }
        // The builder supplies all four query parts, and the query always runs on the general
        // material URI, not the category-scoped one.
        final QueryParams params = MaterialQueryBuilder.createAvailableQuery(category, id, group, count);
        return context.getContentResolver().query(MaterialMetaData.CONTENT_URI, params.projection, params.selection, params.selectionArgs, params.sortOrder);
    }

    /**
     * 查询未过期的banner
     *
     * @param projection 字段
     */
    public static Cursor queryUnexpiredBanners(final Context context, final String[] projection) {
        // Rows whose expired value is on or after the value from DateUtils.getNow are kept, so a
        // banner expiring at that value is still returned. Rows come back in ascending _id order.
        final String today = DateUtils.getNow();
        final String[] selectionArgs = new String[]{today};
        return context.getContentResolver().query(BannerRow.CONTENT_URI, projection,
                                                  "expired >= ? ",
                                                  selectionArgs, "_id ASC");
    }

    /**
     * 按类型和最低支持版本查询分类，typeId小于0时不限类型
     *
     * @param projection 字段
     */
    public static Cursor queryCategoriesByTypeAndVersion(final Context context, final String[] projection, final int typeId,
            final int version, final String id) {
        // Builds the filter piece by piece. For example, typeId 3, version 10 and id "abc" give
        // "type = 3 AND mini_spt_version <= 10 AND id = ?" with args ["abc"]; typeId -1 and an
        // empty id give "mini_spt_version <= 10" with null args.
        return context.getContentResolver().query(CategoryRow.CONTENT_URI, projection,
                                                  (typeId < 0 ? "" : "type = " + typeId + " AND ")
                                                  + "mini_spt_version" + " <= " + version
                                                  + (TextUtils.isEmpty(id) ? "" : " AND id = ?"),
                                                  TextUtils.isEmpty(id) ? null : new String[] {id}, null);
    }

    /**
     * 通过子分类创建Loader
     *
     * @param projection 字段
     */
    public static CursorLoader createSubCategoryLoader(final Context context, final String[] projection,
            final String category) {
        if (TextUtils.isEmpty(category)) {
            throw new IllegalArgumentException("The category is empty!");
        }
        // Only type 2 rows are listed, and status 2 rows, which the sync marks as removed, are
        // left out.
        return new CursorLoader(context, MaterialMetaData.CONTENT_URI, projection,
                                "sub_category_id = ? AND type = 2 AND status <> 2", new String[] {category}, null);
    }

    /**
     * 通过分类创建Loader，limit大于0时按优先级限制数量
     *
     * @param projection 字段
     */
    public static CursorLoader createCategoryLoader(final Context context, final String[] projection,
            final String category, final int limit) {
        if (TextUtils.isEmpty(category)) {
            throw new IllegalArgumentException("The category is empty!");
        }
        final Uri uri = MaterialMetaData.forCategory(category);
        // The limit rides on the sort order string, so it works only because the provider puts
        // sortOrder at the end of its SQL. For example, limit 5 gives "priority DESC LIMIT 5";
        // zero or a negative limit gives null, so no ordering or limit is requested.
        final String sortOrder = limit > 0 ? "priority DESC LIMIT " + limit : null;
        return new CursorLoader(context, uri, projection,
                                "category_id = ? AND type = 2 AND status <> 2", new String[] {category}, sortOrder);
    }

    /**
     * 获取op_id=2的配置，仅在活动有效期内返回
     */
    public static HashMap getActiveOperationConfig(final Context context) {
        Cursor cursor = null;
        Cursor subCursor = null;
        // Raw map of key to value strings. It stays empty when operation 2 is missing, not status
        // 1, outside its window, or when any query fails.
        final HashMap valueMap = new HashMap();
        try {
            cursor = context.getContentResolver().query(OpMetaData.CONTENT_URI, new String[] {"time_begin",
                                                        "time_expired"},
                                                        "_id = 2 AND status = 1",
                                                        null, null);
            if (isCursorValid(cursor) && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The stored long is turned into its decimal string and handed to DateUtils.parse;
                // a null result from either time makes the operation count as inactive.
                final Date startTime = DateUtils.parse(String.valueOf(cursor.getLong(cursor.getColumnIndex(
                                                                          "time_begin"))));
                final Date endTime = DateUtils.parse(String.valueOf(cursor.getLong(cursor.getColumnIndex(
                                                                        "time_expired"))));
                final Date now = new Date();
                // Both ends of the window are exclusive: at exactly the start or end time the
                // operation is not active.
                if (startTime != null && endTime != null && now.after(startTime) && now.before(endTime)) {
                    // Reads every detail row of operation 2 and ignores item_id, so if two items
                    // carry the same key, the row read later overwrites the earlier one.
                    subCursor = context.getContentResolver().query(OpDetailMetaData.CONTENT_URI, new String[] {
                                                                       "key", "value"},
                                                                   "op_id = 2",
                                                                   null, null);
                    if (isCursorValid(subCursor) && subCursor.getCount() > 0) {
                        while (subCursor.moveToNext()) {
                            final String key = subCursor.getString(subCursor.getColumnIndex("key"));
                            final String value = subCursor.getString(subCursor.getColumnIndex("value"));
                            valueMap.put(key, value);
                        }
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
            // Both cursors go through closeQuietly, which skips a null cursor, so this is fine
            // when the second query never ran.
            closeQuietly(subCursor);
        }
        return valueMap;
    }

    /**
     * 查询不同类型活动的配置
     *
     * @return 活动无效时返回null
     */
    public static HashMap getOperationConfigMap(final Context context, final int opId, final int itemId) {
        Cursor cursor = null;
        final HashMap valueMap = new HashMap();
        try {
            // itemId is passed as the version the caller already has. A result of -1 yields null,
            // 0 yields an empty map (nothing newer), and a positive version yields the detail
            // rows.
            final int tabVer = MaterialDao.getNewerVersion(context, opId, itemId);
            if (tabVer < 0) {
                // 该op活动不存在或不在有效期内
                return null;
            } else if (tabVer > 0) {
                // item_id is requested but not read, so keys from different items collapse into
                // one map and the last row read for a key wins.
                cursor = context.getContentResolver().query(OpDetailMetaData.CONTENT_URI, new String[] {
                                                                "item_id",
                                                                "key", "value"
                                                            }, "op_id = " + opId, null, null);
                if (isCursorValid(cursor) && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        final String key = cursor.getString(cursor.getColumnIndex("key"));
                        final String value = cursor.getString(cursor.getColumnIndex("value"));
                        valueMap.put(key, value);
                    }
                    // The newer version is added only when at least one detail row exists. For
                    // example, operation version 7 with itemId 5 gives tabVer 7, so the map gets
                    // its keys plus iconNewVer "7".
                    valueMap.put("iconNewVer", String.valueOf(tabVer));
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        // When a query throws after the version check, the map is returned with whatever it holds,
        // not null.
        return valueMap;
    }

    /**
     * 保存活动的display配置
     */
    private static void saveOperationData(final Map goalMap, final ArrayList goalList, final ContentResolver contentResolver, final int itemId) {
        // Both present and empty means the operation now has no details, so its rows are only
        // cleared. If one is null and the other empty, nothing is deleted and the old rows stay.
        if (goalMap != null && goalMap.size() == 0 && goalList != null && goalList.size() == 0) {
            contentResolver.delete(OpDetailMetaData.CONTENT_URI, "op_id = " + itemId, null);
            return;
        }
        // Map entries are stored with no item_id set; both keys and values are cast to String, so
        // other types throw, and syncOperations catches that and returns false.
        if (goalMap != null && goalMap.size() > 0) {
            contentResolver.delete(OpDetailMetaData.CONTENT_URI, "op_id = " + itemId, null);
            for (final Iterator it = goalMap.entrySet().iterator(); it.hasNext(); ) {
                final Map.Entry entry = (Map.Entry) it.next();
                final ContentValues goalValues = new ContentValues();
                goalValues.put("op_id", itemId);
                goalValues.put("key", (String) entry.getKey());
                goalValues.put("value", (String) entry.getValue());
                contentResolver.insert(OpDetailMetaData.CONTENT_URI, goalValues);
            }
        }
        if (goalList != null && goalList.size() > 0) {
            // The map branch above already cleared this op's rows, so its fresh rows stay beside
            // the list entries.
            if (goalMap == null || goalMap.size() == 0) {
                contentResolver.delete(OpDetailMetaData.CONTENT_URI, "op_id = " + itemId, null);
            }
            // The list index becomes item_id, which the readers below use to group rows into one
            // item. Null or empty maps are skipped but still use up their index; for example, [m0,
            // null, m2] writes item_ids 0 and 2.
            for (int i = 0; i < goalList.size(); i++) {
                final Map map = (Map) goalList.get(i);
                if (map != null && map.size() > 0) {
                    for (final Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
                        final Map.Entry entry = (Map.Entry) it.next();
                        final ContentValues managedValues = new ContentValues();
                        managedValues.put("op_id", itemId);
                        managedValues.put("item_id", i);
                        managedValues.put("key", (String) entry.getKey());
                        managedValues.put("value", (String) entry.getValue());
                        contentResolver.insert(OpDetailMetaData.CONTENT_URI, managedValues);
                    }
                }
            }
            // Detail rows of operation 4 are what getAppRecommendations reads, so writing a
            // non-empty list for it also sets the two app-prefs flags to true.
            if (itemId == 4) {
                PrefsUtil.getAppPrefs().edit()
                .putBoolean("m_prefs_key_app_new_main", true)
                .putBoolean("m_prefs_key_app_new_settings", true).apply();
            }
        }
    }

    /**
     * 保存url记录，已存在则更新
     */
    public static boolean saveUrlRecord(final ContentValues contentValues) {
        // A null values object or a missing resolver returns false without touching the table.
        if (contentValues == null) {
            return false;
        }
        final ContentResolver contentResolver = AppContext.getContext().getContentResolver();
        if (contentResolver == null) {
            return false;
        }
        Cursor cursor = null;
        boolean exist = false;
        // src_url is the match key for both the lookup and the later update.
        final String keyUrl = contentValues.getAsString("src_url");
        try {
            cursor = contentResolver.query(BuckleHistoryRow.CONTENT_URI, null,
                                           "src_url = ?",
                                           new String[] {keyUrl}, null);
            // exist is set only when the lookup succeeds with rows; a failed or null query leaves
            // it false, so the record is inserted.
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                exist = true;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        try {
            synchronized (LOCK) {
                if (exist) {
                    // Every history row with this src_url gets the new values, and success means
                    // at least one row changed.
                    final int result = contentResolver.update(BuckleHistoryRow.CONTENT_URI, contentValues,
                                       "src_url = ?",
                                       new String[] {keyUrl});
                    return result > 0;
                } else {
                    contentResolver.insert(BuckleHistoryRow.CONTENT_URI, contentValues);
                    // Reports true after the insert without looking at the returned Uri.
                    return true;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断活动列表中对应的某个活动是否生效
     *
     * @return true表示未生效，false表示生效
     */
    private static boolean isOperationInactive(final Context context, final int opId) {
        // Returns true on every path except an open window: no matching row with status 1, an
        // unparsable or out-of-window time, or a query exception.
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(OpMetaData.CONTENT_URI, new String[] {
                                                            "time_begin", "time_expired"
                                                        }, "_id = " + opId + " AND status = 1", null, null);
            if (isCursorValid(cursor) && cursor.getCount() > 0) {
                cursor.moveToFirst();
                final Date startTime = DateUtils.parse(String.valueOf(cursor.getLong(cursor.getColumnIndex(
                                                                          "time_begin"))));
                final Date endTime = DateUtils.parse(String.valueOf(cursor.getLong(cursor.getColumnIndex(
                                                                        "time_expired"))));
                final Date now = new Date();
                if (startTime != null && endTime != null && now.after(startTime) && now.before(endTime)) {
                    return false;
                }
                return true;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        // The specified operation is absent(or on-off) or inactive now.
        return true;
    }

    /**
     * Checks only that the cursor exists and is open; an empty cursor still counts as valid, which
     * is why callers also test getCount.
     */
    public static boolean isCursorValid(final Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            return true;
        }
        return false;
    }

    /**
     * 根据素材id释放素材：已下载的素材重置为未下载，已标记删除的素材彻底删除
     *
     * @param Id  素材id
     * @return true 表示操作成功， false表示操作失败或素材不存在
     */
    public static boolean releaseMaterial(final String Id) {
        // Both an empty id and a missing resolver return false with no query.
        if (TextUtils.isEmpty(Id)) {
            return false;
        }
        final ContentResolver contentResolver = AppContext.getContext().getContentResolver();
        if (contentResolver == null) {
            return false;
        }
        Cursor cursor = null;
        boolean ret = false;
        try {
            cursor = contentResolver.query(MaterialMetaData.CONTENT_URI, null, "id = ?",
                                           new String[] {Id}, null);
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                // Moves from before the first row onto the first; only that row's status decides
                // the action.
                cursor.moveToNext();
                // getColumnIndexOrThrow throws when the column is missing; the catch below turns
                // that into false.
                final int oldStatus = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                switch (oldStatus) {
                    // Status 1 is the downloaded state: path, status and priority_local are reset
                    // so the row goes back to not downloaded while staying listed.
                    case 1:
                        synchronized (LOCK) {
                            // reset status and path;
                            ContentValues values = new ContentValues();
                            values.put("path", "");
                            values.put("status", 0);
                            values.put("priority_local", 0);
                            int result = contentResolver.update(MaterialMetaData.CONTENT_URI, values, "id = ?",
                                                                new String[] {Id});
                            ret =  result > 0;
                        }
                        break;
                    // Status 2 marks a row already removed from the list, so once released it is
                    // deleted outright.
                    case 2:
                        synchronized (LOCK) {
                            int result = contentResolver.delete(MaterialMetaData.CONTENT_URI, "id = ?",
                                                                new String[] {Id});
                            ret =  result > 0;
                        }
                        break;
                    // Any other status, 0 included, changes nothing and returns false even though
                    // the row exists.
                    default:
                        break;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return ret;
    }

    /**
     * 批量写入素材属性
     */
    public static boolean syncCategoryMaterials(final String category, final ContentValues values,
            final List<ContentValues> items) {
        if (TextUtils.isEmpty(category)) {
            return false;
        }
        final ContentResolver contentResolver = AppContext.getContext().getContentResolver();
        if (contentResolver == null) {
            return false;
        }
        Cursor cursor = null;
        // These sets are also used after the item block: ids in newIdSet but not in oldIdSet are
        // what flag the category and its parents as NEW.
        final Set<String> oldIdSet = new HashSet<>();
        final Set<String> newIdSet = new HashSet<>();
        // Maps each incoming id to its sub_category_id so the parent categories of new materials
        // can be flagged later.
        final Map<String, String> parentMap = new HashMap<>();
        // 更新本分类下的素材
        if (items != null && items.size() > 0) {
            final Map<String, Integer> oldIdToVersionMap = new HashMap<>();
            try {
                // Only type 2 rows of this category are compared. If the query fails, the map
                // stays empty, so every item is treated as new and bulk-inserted.
                cursor = contentResolver.query(MaterialMetaData.CONTENT_URI, null, "category_id = ? AND type = ?",
                                               new String[] {category, String.valueOf(2)}, null);
                // 原始id列表及id到version的映射
                if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        final String oldId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                        final int oldVersion = cursor.getInt(cursor.getColumnIndexOrThrow("version"));
                        oldIdToVersionMap.put(oldId, oldVersion);
                        oldIdSet.add(oldId);
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(cursor);
            }
            int updatedCount = 0;
            // The comparison, updates, inserts and removals all run under one hold of LOCK; an
            // exception thrown here is not caught inside this method, so it reaches the caller.
            synchronized (LOCK) {
                final List<ContentValues> newContentValues = new ArrayList<>();
                for (final ContentValues itemValue : items) {
                    final String newId = itemValue.getAsString("id");
                    newIdSet.add(newId);
                    final String subCategory = itemValue.getAsString("sub_category_id");
                    parentMap.put(newId, subCategory);
                    // An existing row is rewritten only when the incoming version is higher. For
                    // example, stored 3 and incoming 4 updates it and counts it; incoming 3 leaves
                    // it untouched and uncounted. An item without a version fails at unboxing.
                    if (oldIdToVersionMap.containsKey(newId)) {
                        final int newVersion = itemValue.getAsInteger("version");
                        final int oldVersion = oldIdToVersionMap.get(newId);
                        if (newVersion > oldVersion) {
                            final int result = contentResolver.update(MaterialMetaData.CONTENT_URI, itemValue, "id = ?", new String[] {newId});
                            // Returning here leaves earlier updates in place; nothing is rolled
                            // back, and new items are not inserted.
                            if (result <= 0) {
                                // 更新失败返回
                                return false;
                            } else {
                                updatedCount++;
                            }
                        }
                    } else {
                        // New items are marked with flag 1 (NEW) before insert; this writes into
                        // the caller's ContentValues object.
                        itemValue.put("flag", 1);
                        newContentValues.add(itemValue);
                    }
                }
                if (newContentValues.size() > 0) {
                    // The count adds the inserted items to the updated ones, whatever bulkInsert
                    // reports. For example, 2 updated and 3 new store 5 through
                    // PrefsUtil.setCategoryCount.
                    updatedCount += newContentValues.size();
                    contentResolver.bulkInsert(MaterialMetaData.CONTENT_URI, newContentValues.toArray(new ContentValues[] {}));
                }
                PrefsUtil.setCategoryCount(category, updatedCount);
                // Builds an OR list of ids that were stored but are absent from the new list, each
                // in single quotes. For example, stored {a, b, c} and new {b} give "id = 'a' OR id
                // = 'c'", in whatever order the HashSet iterates.
                final StringBuffer deleteWhere = new StringBuffer();
                for (final String oldId : oldIdSet) {
                    if (!newIdSet.contains(oldId)) {
                        if (deleteWhere.length() == 0) {
                            deleteWhere.append("id").append(" = ").append("'").append(oldId).append("'");
                        } else {
                            deleteWhere.append(" OR ").append("id")
                            .append(" = ").append("'").append(oldId).append("'");
                        }
                    }
                }
                if (deleteWhere.length() > 0) {
                    // 未下载的素材直接删除，已下载的素材标记为删除
                    final StringBuffer statusWhere = new StringBuffer(deleteWhere);
                    // The OR list is wrapped in parentheses so the status test applies to every
                    // id; without them it would bind to the last term only. The example becomes
                    // "(id = 'a' OR id = 'c') AND status = 0".
                    deleteWhere.insert(0, "(").append(") AND ").append("status").append(" = ").
                    append(0);
                    // Status 0 rows, never downloaded, are deleted.
                    final int deleteCount = contentResolver.delete(MaterialMetaData.CONTENT_URI, deleteWhere.toString(), null);
                    statusWhere.insert(0, "(").append(") AND ").append("status").append(" = ").
                    append(1);
                    final ContentValues statValues = new ContentValues();
                    statValues.put("status", 2);
                    // Status 1 rows, downloaded, are kept but set to status 2, which the list
                    // loaders exclude and releaseMaterial later deletes. Rows already at status 2
                    // are matched by neither statement.
                    final int updateCount = contentResolver.update(MaterialMetaData.CONTENT_URI, statValues, statusWhere.toString(), null);
                    // Fails when neither statement changed a row, for example when every removed
                    // id was already at status 2.
                    if (deleteCount <= 0 && updateCount <= 0) {
                        return false;
                    }
                }
            }
        }
        // 更新分类信息
        if (values != null && values.size() != 0) {
            try {
                cursor = contentResolver.query(CategoryRow.CONTENT_URI, null, "id = ?", new String[] {category}, null);
                // When the category row is missing, nothing is written and the method still
                // returns true.
                if (cursor != null && cursor.getCount() > 0) {
                    // What remains in newIdSet are ids never stored before. When items was null or
                    // empty, both sets are empty, so the category is not flagged NEW.
                    newIdSet.removeAll(oldIdSet);
                    final boolean hasNewMaterial = !newIdSet.isEmpty();
                    if (hasNewMaterial) {
                        values.put("flag", 1);
                        // 判断是否是cos fun
                        if (values.get("id").equals("cosmetics")) {
                            PrefsUtil.getPrefs().edit()
                            .putBoolean("new_cosfun", true).apply();
                        } else {
                            PrefsUtil.getPrefs().edit()
                            .putBoolean("new_material", true).apply();
                        }
                    }
                    synchronized (LOCK) {
                        // The update's row count is not checked.
                        contentResolver.update(CategoryRow.CONTENT_URI, values, "id = ?", new String[] {category});
                    }
                    // 如果有新的素材，则需要把父目录也置为NEW
                    if (newIdSet.size() > 0) {
                        for (final String newId : newIdSet) {
                            final String parentCategory = parentMap.get(newId);
                            if (!TextUtils.isEmpty(parentCategory)) {
                                // Each new material flags its parent category with 1; several new
                                // items under one parent repeat the same update. With flag 1,
                                // setCategoryFlag does no sibling check, and it takes LOCK on its
                                // own.
                                setCategoryFlag(AppContext.getContext(), parentCategory, 1);
                            }
                        }
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                closeQuietly(cursor);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 批量写入banner列表
     */
    public static boolean syncBanners(final List<ContentValues> values) {
        // An empty list is accepted and ends with every stored banner deleted.
        if (values == null) {
            return false;
        }
        final ContentResolver contentResolver = AppContext.getContext().getContentResolver();
        if (contentResolver == null) {
            return false;
        }
        final Set<String> oldIdSet = new HashSet<>();
        Cursor cursor = null;
        try {
            // Reads all banner ids. If the query fails, the set stays empty, so every incoming
            // banner goes to bulkInsert.
            cursor = contentResolver.query(BannerRow.CONTENT_URI, null, null, null, null);
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    final String oldId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    oldIdSet.add(oldId);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        try {
            synchronized (LOCK) {
                final Set<String> newIdSet = new HashSet<>();
                final List<ContentValues> newContentValues = new ArrayList<>();
                for (final ContentValues itemValue : values) {
                    // Ids are compared as strings, so the incoming _id has to read the same as the
                    // stored one to count as existing.
                    final String newId = itemValue.getAsString("_id");
                    newIdSet.add(newId);
                    if (oldIdSet.contains(newId)) {
                        final int result = contentResolver.update(BannerRow.CONTENT_URI, itemValue,
                                                                  "_id = ?",
                                                                  new String[] {newId});
                        // An update that changes no row stops the sync; earlier updates remain and
                        // nothing is inserted or deleted.
                        if (result <= 0) {
                            // 更新失败返回
                            return false;
                        }
                    } else {
                        // 需要bulkInsert的项
                        newContentValues.add(itemValue);
                    }
                }
                if (newContentValues.size() > 0) {
                    // The number of inserted rows is not checked.
                    contentResolver.bulkInsert(BannerRow.CONTENT_URI, newContentValues.toArray(new ContentValues[] {
                                                   }));
                }
                // 删除新列表中没有的项
                final StringBuffer where = new StringBuffer();
                for (final String oldId : oldIdSet) {
                    if (!newIdSet.contains(oldId)) {
                        if (where.length() == 0) {
                            where.append("_id").append(" = ").append("'").append(oldId).append("'");
                        } else {
                            where.append(" OR ").append("_id")
                            .append(" = ").append("'").append(oldId).append("'");
                        }
                    }
                }
                if (where.length() > 0) {
                    // A delete that removes nothing returns false, though the inserts and updates
                    // above are already stored.
                    final int result = contentResolver.delete(BannerRow.CONTENT_URI, where.toString(), null);
                    if (result <= 0) {
                        return false;
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 批量写入操作列表
     */
    public static boolean syncOperations(final List<ContentValues> values, final HashMap goalMaps, final HashMap managedMaps) {
        // A null list returns false; an empty list keeps going and removes every stored operation.
        if (values == null) {
            return false;
        }
        final ContentResolver contentResolver = AppContext.getContext().getContentResolver();
        if (contentResolver == null) {
            return false;
        }
        final Set<Integer> oldIdSet = new HashSet<>();
        final Map<Integer, Integer> oldIdToVersionMap = new HashMap<>();
        Cursor cursor = null;
        boolean needSendNotify = false;
        // Unlike the other sync methods, a failed read returns false before any write, so the
        // operations are not rewritten from an empty view.
        try {
            cursor = contentResolver.query(OpMetaData.CONTENT_URI,
                                           null, null, null, null);
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                // 原始id列表及id到version的映射
                while (cursor.moveToNext()) {
                    final int oldId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    final int oldVersion = cursor.getInt(cursor.getColumnIndexOrThrow("version"));
                    oldIdSet.add(oldId);
                    oldIdToVersionMap.put(oldId, oldVersion);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(cursor);
        }
        try {
            synchronized (LOCK) {
                final Set<Integer> newIdSet = new HashSet<>();
                final List<ContentValues> newContentValues = new ArrayList<>();
                for (final ContentValues itemValue : values) {
                    // A missing _id throws while unboxing, which the catch below turns into false.
                    final int newId = itemValue.getAsInteger("_id");
                    // Operation 6 is the one getNoticeItems reads. Its presence in the list,
                    // changed or not, makes the method notify NOTIFY_URI at the end.
                    if (newId == 6) {
                        needSendNotify = true;
                    }
                    newIdSet.add(newId);
                    if (oldIdSet.contains(newId)) {
                        final int newVersion = itemValue.getAsInteger("version");
                        // Only a higher version rewrites the operation and its detail rows; equal
                        // or lower versions keep both as stored.
                        final int oldVersion = oldIdToVersionMap.get(newId);
                        if (newVersion > oldVersion) {
                            // 版本更新时更新活动及其配置
                            final int sqlId = newId;
                            contentResolver.update(OpMetaData.CONTENT_URI, itemValue,
                                                   "_id = " + sqlId, null);
                            // The detail maps are looked up by the boxed Integer id. A missing
                            // entry gives null, and saveOperationData then skips that part; a null
                            // goalMaps or managedMaps throws and yields false.
                            saveOperationData((Map) goalMaps.get(newId),
                                              (ArrayList) managedMaps.get(newId), contentResolver, newId);
                        }
                    } else {
                        // 新增的活动
                        newContentValues.add(itemValue);
                        // Detail rows of a new operation are written at once, before its own row
                        // is bulk-inserted, all under the same LOCK.
                        saveOperationData((Map) goalMaps.get(newId),
                                          (ArrayList) managedMaps.get(newId), contentResolver, newId);
                    }
                }
                if (newContentValues.size() > 0) {
                    contentResolver.bulkInsert(OpMetaData.CONTENT_URI, newContentValues.toArray(new ContentValues[] {
                                                   }));
                }
                // 删除新列表中没有的项
                final StringBuffer where = new StringBuffer();
                // Ids are ints, so they go in unquoted. For example, stored {2, 4, 5} and new {2,
                // 5} give "_id = 4".
                for (final Integer oldId : oldIdSet) {
                    if (!newIdSet.contains(oldId)) {
                        if (where.length() == 0) {
                            where.append("_id").append(" = ").append(oldId).append("");
                        } else {
                            where.append(" OR ").append("_id")
                            .append(" = ").append(oldId).append("");
                        }
                    }
                }
                if (where.length() > 0) {
                    int result = contentResolver.delete(OpMetaData.CONTENT_URI, where.toString(), null);
                    if (result <= 0) {
                        return false;
                    }
                    // 删除已移除活动对应的detail项
                    String deleteDetailRelatedOp = where.toString();
                    // Swapping the column name reuses the same id list against the detail table:
                    // "_id = 4 OR _id = 7" becomes "op_id = 4 OR op_id = 7".
                    deleteDetailRelatedOp = deleteDetailRelatedOp.replace("_id", "op_id");
                    result = contentResolver.delete(OpDetailMetaData.CONTENT_URI,
                                                    deleteDetailRelatedOp, null);
                    // A removed op that had no detail rows deletes 0 rows here, which is no failure.
                    if (result < 0) {
                        return false;
                    }
                }
                if (needSendNotify) {
                    // 通知系统消息已更新
                    contentResolver.notifyChange(OpDetailMetaData.NOTIFY_URI, null);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 分类当前为NEW状态时设置其flag
     *
     * @return 更新的行数，分类不存在或不是NEW状态时返回-1
     */
    public static int setCategoryFlagIfNew(final Context context, final String category, final int flag) {
        if (TextUtils.isEmpty(category)) {
            throw new IllegalArgumentException("Category can't be empty");
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CategoryRow.CONTENT_URI, null, "id = ? ", new String[] {category}, null);
            if (isCursorValid(cursor) && cursor.getCount() > 0) {
                cursor.moveToFirst();
                final int oldFlag = cursor.getInt(cursor.getColumnIndex("flag"));
                // Only a flag of exactly 1 passes; unlike hasFlagBit, which tests bit 0, a flag of
                // 3 returns -1 here.
                if (oldFlag != 1) {
                    return -1;
                }
                // Runs while this method's cursor is still open; the finally closes it afterwards.
                // setCategoryFlag reports failure as 0, not -1.
                return setCategoryFlag(context, category, flag);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return -1;
    }

    /**
     * 获得目录下子目录的Cursor，parentId为空时返回所有子目录
     *
     * @param projection 字段
     */
    public static Cursor querySubCategories(final Context context, final String[] projection,
            final String parentId, final int version) {
        // With an empty parentId, every category that has a parent is returned. For example,
        // version 10 gives "parent_id IS NOT NULL  AND mini_spt_version <= 10", so categories
        // without a parent are left out.
        return context.getContentResolver().query(CategoryRow.CONTENT_URI, projection,
                (TextUtils.isEmpty(parentId) ? "parent_id IS NOT NULL " :
                 "parent_id = ? ")
                + " AND " + "mini_spt_version" + " <= " + version,
                TextUtils.isEmpty(parentId) ? null : new String[] {parentId}, null);
    }

    /**
     * 获得目录下可用素材的Loader
     */
    public static CursorLoader createDefaultLoader(final Context context, final String category, final String id) {
        // Same as queryCategoryResourcesDefault but returns a CursorLoader, which runs the query
        // in the background instead of returning a cursor at once.
        return createAvailableLoader(context, category, id, -1, -1);
    }

    /**
     * 获得目录下可用素材的Loader
     */
    public static CursorLoader createAvailableLoader(final Context context, final String category,
            final String id, final int group, final int limit) {
        // Same seven-name check as queryCategoryResources; an unknown or null category throws
        // before the loader is built.
        if (!"frame".equals(category) && !"collage".equals(category)
                && !"batch".equals(category) && !"buckle".equals(category)
                && !"text".equals(category) && !"cartoon".equals(category)
                && !"cosmetics".equals(category)) {
            throw new IllegalArgumentException("Unable to load available resource, because the category is illegal, category is " + category);
        }
        // The query parts come from the same builder call queryCategoryResources uses, so both
        // give the same rows for the same arguments.
        final QueryParams params = MaterialQueryBuilder.createAvailableQuery(category, id, group, limit);
        return new CursorLoader(context, MaterialMetaData.CONTENT_URI, params.projection, params.selection, params.selectionArgs, params.sortOrder);
    }

    /**
     * 按类型和最低支持版本创建分类Loader
     *
     * @param projection 字段
     */
    public static CursorLoader createTypeLoader(final Context context, final String[] projection,
            final int typeId, final int version, final String id) {
        // Unlike queryCategoriesByTypeAndVersion, the type filter is always applied, so a negative
        // typeId is matched as it stands.
        return new CursorLoader(context, CategoryRow.CONTENT_URI, projection,
                                "type = " + typeId + " AND " +
                                "mini_spt_version" + " <= " + version
                                + (TextUtils.isEmpty(id) ? "" : " AND id = ?"),
                                TextUtils.isEmpty(id) ? null : new String[] {id}, null);
    }

    /**
     * 创建不限数量的分类Loader
     *
     * @param projection 字段
     */
    public static CursorLoader createCategoryLoaderDefault(final Context context, final String[] projection, final String category) {
        // -1 makes createCategoryLoader request no sort order and no LIMIT.
        return createCategoryLoader(context, projection, category, -1);
    }

    /**
     * 获得问题与答案
     */
    public static ArrayList getQuestionItems(final Context context) {
        // Raw list of QuestionItem; it is empty when operation 5 is inactive, has no detail rows,
        // or a read fails.
        final ArrayList goalList = new ArrayList();
        Cursor cursor = null;
        try {
            // The window check is its own query, so the operation could change between it and the
            // detail read below.
            if (isOperationInactive(context, 5)) {
                // The specified operation is absent or inactive now.
                return goalList;
            }
            cursor = context.getContentResolver().query(OpDetailMetaData.CONTENT_URI, new String[] {
                                                            "item_id", "key",
                                                            "value"
                                                        }, "op_id = 5", null, null);
            if (isCursorValid(cursor) && cursor.getCount() > 0) {
                // Detail rows of one question share an item_id, which saveOperationData takes from
                // the list index; the SparseArray gathers them into one item per index.
                final SparseArray<QuestionItem> indexToItem = new SparseArray<QuestionItem>();
                while (cursor.moveToNext()) {
                    final int index = cursor.getInt(cursor.getColumnIndex("item_id"));
                    QuestionItem currentItem = indexToItem.get(index);
                    if (currentItem == null) {
                        currentItem = new QuestionItem();
                        indexToItem.put(index, currentItem);
                    }
                    final String key = cursor.getString(cursor.getColumnIndex("key"));
                    final String value = cursor.getString(cursor.getColumnIndex("value"));
                    // Keys are matched ignoring case, and any other key is ignored.
                    if ("title".equalsIgnoreCase(key)) {
                        currentItem.title = value;
                    } else if ("answer".equalsIgnoreCase(key)) {
                        currentItem.answer = value;
                    } else if ("priority".equalsIgnoreCase(key)) {
                        // A priority that isn't a number throws; since the list is filled only
                        // after this loop, the caught error leaves it empty.
                        currentItem.priority = Integer.valueOf(value);
                    }
                }
                // SparseArray hands back its values in ascending key order, and the sort then
                // reorders them by QuestionItem's own ordering.
                for (int i = 0; i < indexToItem.size(); i++) {
                    goalList.add(indexToItem.valueAt(i));
                }
                Collections.sort(goalList);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return goalList;
    }

    /**
     * 将系统消息标记为已读
     */
    public static boolean markItemRead(final Context context, final int opId, final int itemId) {
        boolean isSuccess = false;
        Cursor cursor = null;
        try {
            // opId and itemId are ints placed directly in the filter, and only the key is bound.
            // The query just tells whether a read mark already exists.
            cursor = context.getContentResolver().query(OpDetailMetaData.CONTENT_URI, new String[] {
                                                            "value"
                                                        }, "op_id = " + opId + " AND " +
                                                        "item_id = " + itemId + " AND " +
                                                        "key = ?", new String[] {"isRead"},
                                                        null);
            if (isCursorValid(cursor) && cursor.getCount() > 0) {
                final ContentValues values = new ContentValues();
                // Stores 1, which getNoticeItems parses as read. saveOperationData clears every
                // detail row of an operation before rewriting it, so read marks go away when that
                // operation's details are rewritten.
                values.put("value", 1);
                final int result = context.getContentResolver().update(OpDetailMetaData.CONTENT_URI, values, "op_id"
                                   + " = " + opId + " AND " + "item_id = " + itemId + " AND " + "key"
                                   + " = ?", new String[] {"isRead"});
                // This update runs without LOCK, and success means at least one row changed.
                isSuccess = result > 0;
            } else {
                // 不存在时插入已读记录
                final ContentValues values = new ContentValues();
                values.put("op_id", opId);
                values.put("item_id", itemId);
                values.put("key", "isRead");
                values.put("value", 1);
                // With no existing mark, a new detail row is inserted, and a null Uri counts as
                // failure.
                final Uri uri = context.getContentResolver().insert(OpDetailMetaData.CONTENT_URI, values);
                if (uri != null) {
                    isSuccess = true;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return isSuccess;
    }

    /**
     * 判断指定项是否是NEW状态
     */
    public static boolean hasFlagBit(final Context context, final String category) {
        if (TextUtils.isEmpty(category)) {
            throw new IllegalArgumentException("Category can't be empty");
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CategoryRow.CONTENT_URI, new String[] {"flag"}, "id = ? ", new String[] {category}, null);
            if (isCursorValid(cursor) && cursor.getCount() > 0) {
                cursor.moveToFirst();
                final int oldFlag = cursor.getInt(cursor.getColumnIndex("flag"));
                // Tests bit 0 only: a flag of 3 gives true, 2 gives false.
                if ((oldFlag & 1) == 1) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return false;
    }

    /**
     * True only while the cursor sits on a row; the before-first position -1 and the after-last
     * position equal to the count are both false. A null cursor throws.
     */
    public static boolean isCursorPositionValid(final Cursor cursor) {
        return cursor.getPosition() >= 0 && cursor.getPosition() < cursor.getCount();
    }

    /**
     * 按url查询记录
     */
    public static Cursor queryByUrl(final String keyUrl) {
        // An empty or null url throws; otherwise the caller owns and must close the returned
        // cursor.
        if (TextUtils.isEmpty(keyUrl)) {
            throw new IllegalArgumentException("The keyUrl is empty!");
        }
        final ContentResolver contentResolver = AppContext.getContext().getContentResolver();
        return contentResolver.query(BuckleHistoryRow.CONTENT_URI, null,
               "src_url = ? ",
               new String[] {keyUrl}, null);
    }

    /**
     * 获得排序后的素材Loader
     */
    public static CursorLoader createSortedLoader(final Context context, final String category,
            final String id, final int group,
            final int limit) {
        if (!"frame".equals(category) && !"collage".equals(category)
                && !"batch".equals(category) && !"buckle".equals(category)
                && !"text".equals(category) && !"cartoon".equals(category)
                && !"cosmetics".equals(category)) {
            throw new IllegalArgumentException("Unable to load available resource, because the category is illegal, category is " + category);
        }
        // Same category check as the other loaders, but the sorted query form from the builder is
        // used.
        final QueryParams params = MaterialQueryBuilder.createSortedQuery(category, id, group, limit);
        return new CursorLoader(context, MaterialMetaData.CONTENT_URI, params.projection, params.selection, params.selectionArgs, params.sortOrder);
    }

    public static boolean deleteByUrl(final String srcUrl) {
        final ContentResolver contentResolver = AppContext.getContext().getContentResolver();
        try {
            synchronized (LOCK) {
                // True only when at least one history row had this url; provider errors are
                // printed and yield false.
                final int result = contentResolver.delete(BuckleHistoryRow.CONTENT_URI, "src_url = ?", new String[] {srcUrl});
                return result > 0;
            }
        } catch (final Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }

    /**
     * 活动无效时返回-1，活动版本比verFromCfg新时返回活动版本，否则返回0
     */
    private static int getNewerVersion(final Context context, final int opId, final int verFromCfg) {
        Cursor cursor = null;
        // Stays 0 unless the operation is active, and it is returned only when higher than the
        // caller's version.
        int verFromOpe = 0;
        boolean isValid = false;
        try {
            cursor = context.getContentResolver().query(OpMetaData.CONTENT_URI, new String[] {
                                                            "time_begin", "time_expired",
                                                            "version"
                                                        }, "_id = " + opId + " AND status = 1", null, null);
            if (isCursorValid(cursor) && cursor.getCount() > 0) {
                cursor.moveToFirst();
                final Date startTime = DateUtils.parse(String.valueOf(cursor.getLong(cursor.getColumnIndex(
                                                                          "time_begin"))));
                final Date endTime = DateUtils.parse(String.valueOf(cursor.getLong(cursor.getColumnIndex(
                                                                        "time_expired"))));
                final Date now = new Date();
                if (startTime != null && endTime != null && now.after(startTime) && now.before(endTime)) {
                    isValid = true;
                    verFromOpe = cursor.getInt(cursor.getColumnIndex("version"));
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // A failed read counts as an absent operation and gives -1.
            return -1;
        } finally {
            closeQuietly(cursor);
        }
        if (!isValid) {
            // The specified operation is absent(or on-off) or inactive now.
            return -1;
        } else {
            // For example, operation version 7 against verFromCfg 5 returns 7; verFromCfg 7 or
            // higher returns 0, so an equal version is not newer.
            if (verFromOpe > verFromCfg) {
                return verFromOpe;
            } else {
                return 0;
            }
        }
    }

    /**
     * 判断指定分类下有多少项是NEW的
     */
    public static int countFlaggedItems(final Context context, final String subCategory) {
        int flaggedCount = 0;
        Cursor cursor = null;
        try {
            // Counts across every material with this sub_category_id, whatever its type or status.
            cursor = context.getContentResolver().query(MaterialMetaData.CONTENT_URI, new String[] {"flag"},
                                                        "sub_category_id = ? ",
                                                        new String[] {subCategory}, null);
            if (isCursorValid(cursor)) {
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        final int flag = cursor.getInt(cursor.getColumnIndex("flag"));
                        // Bit 0 of flag marks NEW, so a flag of 3 counts and a flag of 2 doesn't.
                        if ((flag & 1) == 1) {
                            flaggedCount++;
                        }
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return flaggedCount;
    }

    /**
     * 获得目录下素材的Loader（默认参数）
     */
    public static CursorLoader createFilteredLoaderDefault(final Context context, final String category,
            final String id) {
        // Passes -1 for both group and limit to createPagedLoader, leaving their meaning to
        // MaterialQueryBuilder.
        return createPagedLoader(context, category, id, -1, -1);
    }

    /**
     * 获得目录下素材的Loader
     */
    public static CursorLoader createPagedLoader(final Context context, final String category,
            final String id, final int group, final int limit) {
        if (!"frame".equals(category) && !"collage".equals(category)
                && !"batch".equals(category) && !"buckle".equals(category)
                && !"text".equals(category) && !"cartoon".equals(category)
                && !"cosmetics".equals(category)) {
            throw new IllegalArgumentException("Unable to load available resource, because the category is illegal, category is " + category);
        }
        // Uses the paged query form from the builder after the same seven-name check.
        final QueryParams params = MaterialQueryBuilder.createPagedQuery(category, id, group, limit);
        return new CursorLoader(context, MaterialMetaData.CONTENT_URI, params.projection, params.selection, params.selectionArgs, params.sortOrder);
    }

    /**
     * 通过子分类创建已下载素材的Loader
     *
     * @param projection 字段
     */
    public static CursorLoader createSubCategoryActiveLoader(final Context context, final String[] projection,
            final String category) {
        if (TextUtils.isEmpty(category)) {
            throw new IllegalArgumentException("The category is empty!");
        }
        // Status 1 or 2 covers downloaded rows and the ones sync marked as removed, so materials
        // still on the device appear even after the server list drops them.
        return new CursorLoader(context, MaterialMetaData.CONTENT_URI, projection,
                                "sub_category_id = ? AND type = 2 AND (status = 1 OR status = 2)", new String[] {category}, null);
    }

    /**
     * 获得推广app的广告位
     */
    public static ArrayList getAppRecommendations(final Context context) {
        final ArrayList goalList = new ArrayList();
        Cursor cursor = null;
        try {
            // Operation 4 must be active; saveOperationData writes its detail rows and sets the
            // app-prefs flags when its list changes.
            if (isOperationInactive(context, 4)) {
                // The specified operation is absent or inactive now.
                return goalList;
            }
            cursor = context.getContentResolver().query(OpDetailMetaData.CONTENT_URI, new String[] {
                                                            "item_id", "key",
                                                            "value"
                                                        }, "op_id = 4", null, null);
            // Rows are grouped by item_id the same way getQuestionItems does, one AppRecommendItem
            // per index.
            if (isCursorValid(cursor) && cursor.getCount() > 0) {
                final SparseArray<AppRecommendItem> indexToItem = new SparseArray<AppRecommendItem>();
                while (cursor.moveToNext()) {
                    final int index = cursor.getInt(cursor.getColumnIndex("item_id"));
                    AppRecommendItem currentItem = indexToItem.get(index);
                    if (currentItem == null) {
                        currentItem = new AppRecommendItem();
                        indexToItem.put(index, currentItem);
                    }
                    final String key = cursor.getString(cursor.getColumnIndex("key"));
                    final String value = cursor.getString(cursor.getColumnIndex("value"));
                    // Keys are matched ignoring case; unknown keys are ignored.
                    if ("appName".equalsIgnoreCase(key)) {
                        currentItem.appName = value;
                    } else if ("appIconUrl".equalsIgnoreCase(key)) {
                        currentItem.iconUrl = value;
                    } else if ("appOpenUrl".equalsIgnoreCase(key)) {
                        currentItem.openUrl = value;
                    } else if ("priority".equalsIgnoreCase(key)) {
                        // A priority that is not a number throws, and because items are added to
                        // the list only after the loop, the list comes back empty.
                        currentItem.priority = Integer.parseInt(value);
                    } else if ("appDownloadUrl".equalsIgnoreCase(key)) {
                        currentItem.downloadUrl = value;
                    }
                }
                for (int i = 0; i < indexToItem.size(); i++) {
                    goalList.add(indexToItem.valueAt(i));
                }
                // Sorting uses AppRecommendItem's own ordering.
                Collections.sort(goalList);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return goalList;
    }

    /**
     * 关闭cursor
     */
    public static void closeQuietly(final Cursor cursor) {
        // A null or already closed cursor is left alone, so finally blocks can pass a cursor that
        // was never opened.
        if (isCursorValid(cursor)) {
            cursor.close();
        }
    }

    /**
     * 判断素材是否下载完成
     *
     * @param Id 素材id
     */
    public static boolean isMaterialDownloaded(final String Id) {
        Cursor cursor = null;
        int status = 0;
        int type = -1;
        final ContentResolver contentResolver = AppContext.getContext().getContentResolver();
        try {
            boolean ret = false;
            cursor = contentResolver.query(MaterialMetaData.CONTENT_URI,
                                           new String[] {"type", "id", "status"},
                                           "id = ?", new String[] {Id}, null);
            // A null cursor means the provider returned nothing, and the material counts as not
            // downloaded.
            if (cursor == null) {
                return false;
            }
            if (cursor.moveToFirst()) {
                type = cursor.getInt(cursor.getColumnIndex("type"));
                status = cursor.getInt(cursor.getColumnIndex("status"));
                // The && binds tighter than ||, so type 1 rows count as downloaded whatever their
                // status, while type 2 rows need status 1 or 2. For example, type 2 with status 0
                // gives false.
                ret = type == 1
                      || type == 2 && (status == 1 || status == 2);
            }
            return ret;
        } catch (final Exception e) {
            // 查询失败时视为未下载
        } finally {
            closeQuietly(cursor);
        }
        return false;
    }

    /**
     * 根据category删除所有素材项
     */
    public static int deleteByCategory(final Context context, final String category) {
        // Deletes every row with this category_id, whatever its type or status, using the
        // application context from AppContext.
        return AppContext.getContext().getContentResolver().delete(MaterialMetaData.CONTENT_URI,
                                                            "category_id = ? ",
                                                            new String[] {category});
    }

    /**
     * 通过分类创建已下载素材的Loader
     *
     * @param projection 字段
     */
    public static CursorLoader createCategoryActiveLoader(final Context context, final String[] projection,
            final String category) {
        if (TextUtils.isEmpty(category)) {
            throw new IllegalArgumentException("The category is empty!");
        }
        // Same status filter as createSubCategoryActiveLoader, applied per category instead of per
        // sub-category.
        return new CursorLoader(context, MaterialMetaData.CONTENT_URI, projection,
                                "category_id = ? AND type = 2 AND (status = 1 OR status = 2)", new String[] {category}, null);
    }

    /**
     * 获得系统通知
     */
    public static ArrayList getNoticeItems(final Context context) {
        final ArrayList goalList = new ArrayList();
        Cursor cursor = null;
        try {
            // Operation 6 must be active; syncOperations notifies NOTIFY_URI when it arrives in a
            // sync.
            if (isOperationInactive(context, 6)) {
                // The specified operation is absent or inactive now.
                return goalList;
            }
            cursor = context.getContentResolver().query(OpDetailMetaData.CONTENT_URI, new String[] {
                                                            "item_id", "key",
                                                            "value"
                                                        }, "op_id = 6", null, null);
            if (isCursorValid(cursor) && cursor.getCount() > 0) {
                final SparseArray<NoticeItem> indexToItem = new SparseArray<NoticeItem>();
                while (cursor.moveToNext()) {
                    final int index = cursor.getInt(cursor.getColumnIndex("item_id"));
                    NoticeItem currentItem = indexToItem.get(index);
                    if (currentItem == null) {
                        currentItem = new NoticeItem();
                        indexToItem.put(index, currentItem);
                    }
                    // Every row of an item repeats the same index, so itemId ends up as that
                    // item's item_id, which markItemRead needs.
                    currentItem.itemId = index;
                    final String key = cursor.getString(cursor.getColumnIndex("key"));
                    final String value = cursor.getString(cursor.getColumnIndex("value"));
                    if ("text".equalsIgnoreCase(key)) {
                        currentItem.text = value;
                    } else if ("webUrl".equalsIgnoreCase(key)) {
                        currentItem.webUrl = value;
                    } else if ("isRead".equalsIgnoreCase(key)) {
                        // A value of 1 means read, any other number means unread, and a non-number
                        // throws, leaving the list empty.
                        currentItem.isRead = Integer.parseInt(value) == 1;
                    }
                    // A separate if rather than an else branch, so a priority key is still read
                    // even though it comes after the chain above.
                    if ("priority".equalsIgnoreCase(key)) {
                        currentItem.priority = Integer.valueOf(value);
                    }
                }
                for (int i = 0; i < indexToItem.size(); i++) {
                    final NoticeItem item = indexToItem.valueAt(i);
                    goalList.add(indexToItem.valueAt(i));
                }
                // The notices are ordered by NoticeItem's own ordering.
                Collections.sort(goalList);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return goalList;
    }

    /**
     * 解锁合拍中的蒙版和模板
     *
     * @return 更新的行数
     */
    public static int unlockCollageMasks(final Context context, final String category) {
        if (TextUtils.isEmpty(category)) {
            throw new IllegalArgumentException("Category can't be empty");
        }
        // Keyed by row _id, holding the new mask to write for that row.
        final SparseArray<Integer> indexToItem = new SparseArray<Integer>();
        int result = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MaterialMetaData.CONTENT_URI, new String[] {"_id", "mask"}, "category_id = ? ", new String[] {category}, null);
            if (isCursorValid(cursor) && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    final int flag = cursor.getInt(cursor.getColumnIndex("mask"));
                    // The AND keeps bits 1 to 15 and clears bit 0 and every bit above 15. For
                    // example, mask 5 becomes 4, and 0x10001 becomes 0.
                    indexToItem.put(cursor.getInt(cursor.getColumnIndex("_id")), flag & 0xFFFE);
                }
            }
            // Closed before the updates so the read cursor isn't held open while LOCK is held.
            closeQuietly(cursor);
            synchronized (LOCK) {
                for (int i = 0; i < indexToItem.size(); i++) {
                    final int key = indexToItem.keyAt(i);
                    final int value = indexToItem.get(key);
                    final ContentValues values = new ContentValues();
                    values.put("mask", value);
                    // Each row is written on its own, even when its mask doesn't change, and the
                    // counts add up into the result.
                    result += context.getContentResolver().update(MaterialMetaData.forCategory(category), values, "_id = " + key, null);
                }
                // 将解锁的状态记录在偏好设置中
                PrefsUtil.getPrefs().edit().putBoolean("pref_key_collage_unlock", true).apply();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
