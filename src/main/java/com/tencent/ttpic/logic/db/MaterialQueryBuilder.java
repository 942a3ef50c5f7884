/*
 * Each public method picks a filter and an order and passes them to create. create puts the
 * category test, and the sub category test when one is given, in front of the filter, binding the
 * ids as arguments.
 */
package com.tencent.ttpic.logic.db;

import android.text.TextUtils;

/**
 * Builds the material queries of one category, optionally narrowed to a sub category. A count
 * above 0 pages the result: group is the page index.
 */
public class MaterialQueryBuilder {

    /** Usable materials, the same rule as MaterialDao.isMaterialDownloaded. */
    private static final String AVAILABLE = "(type = 1 OR (type = 2 AND (status = 1 OR status = 2)))";

    public static QueryParams createAvailableQuery(String category, String subId, int group, int count) {
        return create(category, subId, AVAILABLE, "priority DESC", group, count);
    }

    public static QueryParams createSortedQuery(String category, String subId, int group, int count) {
        return create(category, subId, AVAILABLE, "priority_local DESC, priority DESC", group, count);
    }

    /**
     * Unlike the other two builders, this one keeps any row whose status is not 2, whatever its
     * type.
     */
    public static QueryParams createPagedQuery(String category, String subId, int group, int count) {
        return create(category, subId, "status <> 2", "priority DESC", group, count);
    }

    private static QueryParams create(String category, String subId, String filter, String order,
            int group, int count) {
        QueryParams params = new QueryParams();
        // A null or empty subId drops the sub category test, so rows of every sub category match.
        if (TextUtils.isEmpty(subId)) {
            params.selection = "category_id = ? AND " + filter;
            params.selectionArgs = new String[] {category};
        } else {
            params.selection = "category_id = ? AND sub_category_id = ? AND " + filter;
            params.selectionArgs = new String[] {category, subId};
        }
        // The limit and offset are appended to the order text. For example, count 20 with group 2
        // gives "priority DESC LIMIT 20 OFFSET 40". A negative group gives offset 0, and a count
        // of 0 or less adds no limit.
        params.sortOrder = count > 0 ? order + " LIMIT " + count + " OFFSET " + Math.max(group, 0) * count : order;
        return params;
    }
}
