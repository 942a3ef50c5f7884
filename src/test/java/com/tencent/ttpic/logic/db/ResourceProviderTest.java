/*
 * Checks the content provider's basic contract on six tables. Each table is taken through insert,
 * query by key, update, delete, and then an insert without its key column, which must throw
 * SQLException. Each entry of the tables array gives the URI, the values to insert, the key column
 * that finds the row and a second column that the update sets to changed. Further checks reject a
 * material without a name, insert through the per-category material URI, which returns the
 * material's URI by id, and query one history row by its _id appended to the URI.
 */
package com.tencent.ttpic.logic.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.tencent.ttpic.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceProviderTest {

    /**
     * Same pair-building helper as in the DAO tests: each value is stored through String.valueOf,
     * so _id 5 goes in as "5".
     */
    private static ContentValues values(Object... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            cv.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return cv;
    }

    /**
     * Counts the rows a raw where clause matches and closes the cursor on return.
     */
    private static int count(ContentResolver resolver, Uri uri, String where) {
        try (Cursor c = resolver.query(uri, null, where, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void eachTableInsertsQueriesUpdatesAndDeletes() {
        ContentResolver resolver = AppContext.getContext().getContentResolver();
        Object[][] tables = {
            {MaterialMetaData.CONTENT_URI, values("id", "m1", "name", "M"), "id", "name"},
            {CategoryRow.CONTENT_URI, values("id", "c1", "name", "C"), "id", "name"},
            {BannerRow.CONTENT_URI, values("_id", 5, "url", "u"), "_id", "url"},
            {OpMetaData.CONTENT_URI, values("_id", 2, "status", 1), "_id", "status"},
            {OpDetailMetaData.CONTENT_URI, values("op_id", 2, "key", "k"), "op_id", "key"},
            {BuckleHistoryRow.CONTENT_URI, values("src_url", "/a.jpg", "mask_url", "/m"), "src_url", "mask_url"},
        };
        for (Object[] t : tables) {
            Uri uri = (Uri) t[0];
            ContentValues cv = (ContentValues) t[1];
            String key = (String) t[2];
            assertNotNull(uri.toString(), resolver.insert(uri, cv));
            // The key's value is quoted for every table, including the _id and op_id keys.
            String where = key + " = '" + cv.getAsString(key) + "'";
            assertEquals(uri.toString(), 1, count(resolver, uri, where));
            // t[3] is passed as an Object and is cast back to String inside values.
            assertEquals(1, resolver.update(uri, values(t[3], "changed"), where, null));
            assertEquals(1, count(resolver, uri, t[3] + " = 'changed'"));
            assertEquals(1, resolver.delete(uri, where, null));
            assertEquals(0, count(resolver, uri, where));
            // An insert carrying only the second column, without the key, must fail with
            // SQLException for every table.
            try {
                resolver.insert(uri, values(t[3], "x"));
                fail("insert without " + key + " into " + uri);
            } catch (SQLException expected) {
            }
        }
        try {
            // Materials need a name as well as an id.
            resolver.insert(MaterialMetaData.CONTENT_URI, values("id", "m2"));
            fail("material insert without name");
        } catch (SQLException expected) {
        }
        // Inserting through forCategory("frame") returns the material URI with m3 appended, and
        // querying that URI finds exactly that row.
        assertEquals(Uri.withAppendedPath(MaterialMetaData.CONTENT_URI, "m3"),
                resolver.insert(MaterialMetaData.forCategory("frame"), values("id", "m3", "name", "N")));
        try (Cursor c = resolver.query(Uri.withAppendedPath(MaterialMetaData.CONTENT_URI, "m3"), null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        // Two history rows are inserted, and the one found by src_url is then fetched again
        // through its numeric _id alone.
        resolver.insert(BuckleHistoryRow.CONTENT_URI, values("src_url", "/b.jpg", "mask_url", "/mb"));
        resolver.insert(BuckleHistoryRow.CONTENT_URI, values("src_url", "/c.jpg", "mask_url", "/mc"));
        String id;
        try (Cursor c = resolver.query(BuckleHistoryRow.CONTENT_URI, new String[] {"_id"}, "src_url = '/c.jpg'", null, null)) {
            c.moveToFirst();
            id = c.getString(0);
        }
        try (Cursor c = resolver.query(Uri.withAppendedPath(BuckleHistoryRow.CONTENT_URI, id), null, null, null, null)) {
            assertEquals("one history row by its id", 1, c.getCount());
        }
    }
}
