package com.tencent.ttpic.logic.db;

/**
 * The arguments of one provider query.
 */
public class QueryParams {

    public String[] projection;

    public String selection;

    public String[] selectionArgs;

    public String sortOrder;
}
