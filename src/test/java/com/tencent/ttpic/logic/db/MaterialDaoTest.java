/*
 * Checks MaterialDao against the app's content provider under Robolectric. Each test seeds rows
 * through the ContentResolver with small helpers, calls the DAO, and then reads rows back with raw
 * where clauses to check flags, statuses, counts and preferences. values builds ContentValues from
 * alternating keys and values, category and material insert rows with fixed defaults, and column
 * and count read back one value or a row count. The tests cover new-item flags, lookups and
 * loaders, syncing of materials, banners and operations, reading of active operations, releasing
 * and unlocking, and the capped cut-out history. Several expected counts include built-in rows
 * that the store already holds besides the rows a test inserts.
 */
package com.tencent.ttpic.logic.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.ttpic.logic.model.NoticeItem;
import com.tencent.ttpic.logic.model.QuestionItem;
import com.tencent.ttpic.module.lazysnap.BuckleFileUtil;
import com.tencent.ttpic.util.AppContext;
import com.tencent.ttpic.util.PrefsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaterialDaoTest {

    /**
     * DAO calls that take no context, such as isMaterialDownloaded, releaseMaterial and
     * syncBanners, see the rows inserted through the resolver built from this context, and the
     * assertions depend on that.
     */
    private final Context context = AppContext.getContext();

    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Reads the arguments as key, value pairs and stores each value as its String.valueOf form, so
     * values("id", "m1", "flag", 1) gives id "m1" and flag "1". A null value becomes the
     * four-letter string "null". A key that is not a String throws ClassCastException, and an odd
     * number of arguments throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            cv.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return cv;
    }

    /**
     * Inserts a category named after its id; the tests treat flag 1 as new and 0 as seen.
     */
    private void category(String id, String parent, int flag) {
        resolver.insert(CategoryRow.CONTENT_URI, values("id", id, "name", id, "parent_id", parent, "flag", flag));
    }

    /**
     * Inserts a material at version 1 named after its id. The extra pairs in more, such as path,
     * flag or mask, are added with putAll, so they also replace any fixed column with the same
     * key.
     */
    private void material(String id, String category, String sub, int type, int status, Object... more) {
        ContentValues cv = values("id", id, "name", id, "category_id", category, "sub_category_id", sub,
                "type", type, "status", status, "version", 1);
        cv.putAll(values(more));
        resolver.insert(MaterialMetaData.CONTENT_URI, cv);
    }

    /**
     * Returns the first matching row's value as a string, or null when no row matches. The where
     * clause is raw SQL, so string values need their own quotes.
     */
    private String column(Uri uri, String column, String where) {
        try (Cursor c = resolver.query(uri, new String[] {column}, where, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Counts the rows the where clause matches; a null where counts the whole table.
     */
    private int count(Uri uri, String where) {
        try (Cursor c = resolver.query(uri, null, where, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Formats the local time shifted by offsetMillis as a yyyyMMddHHmmss number, so later times
     * give larger numbers. For example, 13:30:00 ends in the digits 133000 and 14:30:00 ends in
     * 143000. This is the form in which the op and banner time columns are written here.
     */
    private static long stamp(long offsetMillis) {
        return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + offsetMillis)));
    }

    @Test
    public void newFlagsFollowCategoriesAndItems() {
        // root has two flagged children. Clearing a and then b shows that hasFlagBit on the parent
        // stays true while any child is still flagged.
        category("root", null, 1);
        category("a", "root", 1);
        category("b", "root", 1);
        MaterialDao.setCategoryFlag(context, "a", 0);
        assertTrue("b is still new, so the parent stays", MaterialDao.hasFlagBit(context, "root"));
        // setCategoryFlagIfNew returns 1 when it cleared a flagged row. A repeat call on the
        // already cleared b returns -1, which lets a caller tell a no-op from a write.
        assertEquals(1, MaterialDao.setCategoryFlagIfNew(context, "b", 0));
        assertFalse(MaterialDao.hasFlagBit(context, "b"));
        assertFalse("no sibling is new any more", MaterialDao.hasFlagBit(context, "root"));
        assertEquals(-1, MaterialDao.setCategoryFlagIfNew(context, "b", 0));
        try {
            // An empty category id is rejected with IllegalArgumentException rather than matching
            // nothing.
            MaterialDao.setCategoryFlag(context, "", 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // m1 and m2 carry flags 1 and 3 and both count, while m3 sets no flag and does not count,
        // which gives 2.
        material("m1", "frame", "s", 2, 0, "flag", 1);
        material("m2", "frame", "s", 2, 0, "flag", 3);
        material("m3", "frame", "s", 2, 0);
        assertEquals(2, MaterialDao.countFlaggedItems(context, "s"));
        // setFlagForItem is keyed by the provider's _id row key, not by the material id, so the
        // row key is looked up first. Flagging m3 raises the count to 3.
        String rowId = column(MaterialMetaData.CONTENT_URI, "_id", "id = 'm3'");
        assertEquals(1, MaterialDao.setFlagForItem(context, "frame", rowId, 1));
        assertEquals(3, MaterialDao.countFlaggedItems(context, "s"));
    }

    @Test
    public void lookupsReturnUsableMaterials() {
        // Clears the category first so that the counts below see only the four rows inserted here.
        MaterialDao.deleteByCategory(context, "cosmetics");
        // built is type 1; got is type 2 with status 1; online is type 2 with status 0; other, in
        // the eye sub category, has status 2. The results below show type 1 and status 1 counting
        // as downloaded, while type 2 with status 0 does not.
        material("built", "cosmetics", "cosmetics_lips", 1, 0, "path", "p1");
        material("got", "cosmetics", "cosmetics_lips", 2, 1, "path", "p2");
        material("online", "cosmetics", "cosmetics_lips", 2, 0);
        material("other", "cosmetics", "cosmetics_eye", 2, 2);
        try (Cursor c = MaterialDao.queryMaterialById(context, "got")) {
            assertEquals(1, c.getCount());
        }
        // isMaterialDownloaded is false both for a row that is not downloaded and for an id with
        // no row at all.
        assertTrue(MaterialDao.isMaterialDownloaded("built"));
        assertTrue(MaterialDao.isMaterialDownloaded("got"));
        assertFalse(MaterialDao.isMaterialDownloaded("online"));
        assertFalse(MaterialDao.isMaterialDownloaded("missing"));
        List<String> ids = new ArrayList<>();
        // The default query for lips yields built and then got, in that order, and leaves out
        // online. load refills one reused MaterialMetaData object from each row in turn.
        try (Cursor c = MaterialDao.queryCategoryResourcesDefault(context, "cosmetics", "cosmetics_lips")) {
            MaterialMetaData meta = new MaterialMetaData();
            while (c.moveToNext()) {
                meta.load(c);
                ids.add(meta.id);
            }
        }
        assertEquals(Arrays.asList("built", "got"), ids);
        // A null sub category with -1, -1 covers the whole category, and three of the four rows
        // come back. The message on the paged check below calls these three the rows not removed.
        try (Cursor c = MaterialDao.queryCategoryResources(context, "cosmetics", null, -1, -1)) {
            assertEquals(3, c.getCount());
        }
        // queryCategoryResources accepts cosmetics but throws IllegalArgumentException for
        // sticker.
        try {
            MaterialDao.queryCategoryResources(context, "sticker", null, -1, -1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // loadInBackground runs each loader synchronously, so no LoaderManager is involved. The
        // default loader for the eye sub category returns only other, its one row.
        try (Cursor c = MaterialDao.createDefaultLoader(context, "cosmetics", "cosmetics_eye").loadInBackground()) {
            assertEquals(1, c.getCount());
        }
        try (Cursor c = MaterialDao.createSubCategoryLoader(context, null, "cosmetics_lips").loadInBackground()) {
            assertEquals(2, c.getCount());
        }
        try (Cursor c = MaterialDao.createCategoryActiveLoader(context, null, "cosmetics").loadInBackground()) {
            assertEquals(2, c.getCount());
        }
        // Page 1 with size 2 over the three remaining rows leaves one row: the first page holds
        // two, and the second page holds the third.
        try (Cursor c = MaterialDao.createPagedLoader(context, "cosmetics", null, 1, 2).loadInBackground()) {
            assertEquals("second page of the three not removed", 1, c.getCount());
        }
    }

    @Test
    public void syncWritesMaterialsBannersAndOperations() {
        // Before the sync: gone has status 0 and is missing from the incoming list, so it is
        // deleted. kept has status 1 and is missing too, but it survives with status 2. same
        // arrives at the same version, newer arrives at version 2 with a new name, and fresh is
        // new.
        category("frame", "root", 0);
        category("frame_sub", "frame", 0);
        material("gone", "frame", "frame_sub", 2, 0);
        material("kept", "frame", "frame_sub", 2, 1);
        material("same", "frame", "frame_sub", 2, 0);
        material("newer", "frame", "frame_sub", 2, 0);
        List<ContentValues> items = new ArrayList<>(Arrays.asList(
                values("id", "same", "name", "same", "category_id", "frame", "type", 2, "version", 1),
                values("id", "newer", "name", "newer2", "category_id", "frame", "type", 2, "version", 2),
                values("id", "fresh", "name", "fresh", "category_id", "frame", "sub_category_id", "frame_sub",
                        "type", 2, "version", 1)));
        // The second argument is the category's own row. The sync returns true here and false when
        // that row is null, as the last call shows.
        assertTrue(MaterialDao.syncCategoryMaterials("frame", values("id", "frame", "name", "Frames"), items));
        assertEquals(0, count(MaterialMetaData.CONTENT_URI, "id = 'gone'"));
        assertEquals("2", column(MaterialMetaData.CONTENT_URI, "status", "id = 'kept'"));
        assertEquals("newer2", column(MaterialMetaData.CONTENT_URI, "name", "id = 'newer'"));
        // A material new to the store gets flag 1, and its category and sub category become
        // flagged as well.
        assertEquals("1", column(MaterialMetaData.CONTENT_URI, "flag", "id = 'fresh'"));
        assertTrue(MaterialDao.hasFlagBit(context, "frame"));
        assertTrue(MaterialDao.hasFlagBit(context, "frame_sub"));
        assertTrue(PrefsUtil.getPrefs().getBoolean("new_material", false));
        // The count is 2 because newer, at a higher version, and fresh, which is new, both count,
        // while same, at an unchanged version, does not.
        assertEquals("one updated and one new", 2, PrefsUtil.getPrefs().getInt("category_count_frame", -1));
        assertFalse(MaterialDao.syncCategoryMaterials("frame", null, items));

        // Banners are synced by _id. Banner 1 is absent from the new list and is removed, banner 2
        // is overwritten with url b2, and banner 3 is added.
        resolver.insert(BannerRow.CONTENT_URI, values("_id", 1, "url", "a"));
        resolver.insert(BannerRow.CONTENT_URI, values("_id", 2, "url", "b"));
        assertTrue(MaterialDao.syncBanners(Arrays.asList(values("_id", 2, "url", "b2"), values("_id", 3, "url", "c"))));
        assertEquals(0, count(BannerRow.CONTENT_URI, "_id = 1"));
        assertEquals("b2", column(BannerRow.CONTENT_URI, "url", "_id = 2"));
        assertEquals(1, count(BannerRow.CONTENT_URI, "_id = 3"));

        // goals maps each op id to key/value details, and managed maps an op id to a list of item
        // maps. Op 6 gets two copies of one notice, which become two text rows, and it keeps its
        // icon entry from goals beside them.
        HashMap<Integer, Map<String, String>> goals = new HashMap<>();
        HashMap<Integer, ArrayList<Map<String, String>>> managed = new HashMap<>();
        Map<String, String> notice = new HashMap<>();
        notice.put("text", "hello");
        managed.put(6, new ArrayList<>(Arrays.asList(notice, notice)));
        goals.put(2, new HashMap<>(Map.of("color", "red")));
        goals.put(6, new HashMap<>(Map.of("icon", "bell")));
        assertTrue(MaterialDao.syncOperations(Arrays.asList(values("_id", 2, "version", 1), values("_id", 6, "version", 1)),
                goals, managed));
        assertEquals("red", column(OpDetailMetaData.CONTENT_URI, "value", "op_id = 2 AND key = 'color'"));
        assertEquals(2, count(OpDetailMetaData.CONTENT_URI, "op_id = 6 AND key = 'text'"));
        assertEquals("the display map stays beside the list", "bell", column(OpDetailMetaData.CONTENT_URI, "value", "op_id = 6 AND key = 'icon'"));
        // The second sync lists only op 2, at version 2. Its color detail is rewritten, and op 6,
        // which is missing from the list, loses its op row and all of its detail rows.
        goals.put(2, new HashMap<>(Map.of("color", "blue")));
        assertTrue(MaterialDao.syncOperations(Arrays.asList(values("_id", 2, "version", 2)), goals, managed));
        assertEquals("blue", column(OpDetailMetaData.CONTENT_URI, "value", "op_id = 2 AND key = 'color'"));
        assertEquals(0, count(OpMetaData.CONTENT_URI, "_id = 6"));
        assertEquals(0, count(OpDetailMetaData.CONTENT_URI, "op_id = 6"));
    }

    @Test
    public void operationConfigsAreReadWhileActive() {
        // begin and end lie an hour either side of now, so ops 2, 4, 5 and 6 are active. Op 9
        // ended at begin and is expired.
        long begin = stamp(-3600_000L);
        long end = stamp(3600_000L);
        for (int op : new int[] {2, 4, 5, 6}) {
            resolver.insert(OpMetaData.CONTENT_URI, values("_id", op, "version", 3, "status", 1,
                    "time_begin", begin, "time_expired", end));
        }
        resolver.insert(OpMetaData.CONTENT_URI, values("_id", 9, "version", 3, "status", 1,
                "time_begin", stamp(-7200_000L), "time_expired", begin));
        // Op 2 gets a plain tab detail. The other details carry item_id, which groups the keys of
        // one question, app or notice under their op.
        resolver.insert(OpDetailMetaData.CONTENT_URI, values("op_id", 2, "key", "tab", "value", "on"));
        Object[][] details = {
            {5, 0, "title", "Q1"}, {5, 0, "priority", "1"}, {5, 1, "title", "Q2"}, {5, 1, "priority", "9"},
            {4, 0, "appName", "App"}, {4, 0, "appDownloadUrl", "d"}, {4, 0, "priority", "2"},
            {6, 0, "text", "N0"}, {6, 1, "text", "N1"}, {6, 1, "priority", "5"},
        };
        for (Object[] d : details) {
            resolver.insert(OpDetailMetaData.CONTENT_URI, values("op_id", d[0], "item_id", d[1], "key", d[2], "value", d[3]));
        }
        assertEquals("on", MaterialDao.getActiveOperationConfig(context).get("tab"));
        // The map adds iconNewVer "3", matching the version 3 stored for op 2, to the op's
        // details. Passing 3 gives an empty map, and the expired op 9 gives null.
        HashMap map = MaterialDao.getOperationConfigMap(context, 2, 1);
        assertEquals("3", map.get("iconNewVer"));
        assertEquals("on", map.get("tab"));
        assertTrue(MaterialDao.getOperationConfigMap(context, 2, 3).isEmpty());
        assertNull("an expired op", MaterialDao.getOperationConfigMap(context, 9, 0));

        // Q2, with priority 9, comes before Q1, with priority 1, and op 5 yields exactly these two
        // questions.
        ArrayList questions = MaterialDao.getQuestionItems(context);
        assertEquals("Q2", ((QuestionItem) questions.get(0)).title);
        assertEquals(2, questions.size());
        // The single app recommendation is item 0 of op 4.
        assertEquals(1, MaterialDao.getAppRecommendations(context).size());
        // N1, with priority 5, comes first. N0 has no priority, comes second and is unread.
        ArrayList notices = MaterialDao.getNoticeItems(context);
        assertEquals("N1", ((NoticeItem) notices.get(0)).text);
        assertFalse(((NoticeItem) notices.get(1)).isRead);
        // markItemRead(6, 0) marks N0 and returns true again on a repeat call. After reloading,
        // only N0, at index 1, reads as read.
        assertTrue(MaterialDao.markItemRead(context, 6, 0));
        assertTrue(MaterialDao.markItemRead(context, 6, 0));
        notices = MaterialDao.getNoticeItems(context);
        assertTrue(((NoticeItem) notices.get(1)).isRead);
        assertFalse(((NoticeItem) notices.get(0)).isRead);

        // Banner 1 expires in an hour and banner 2 expired an hour ago, so one banner is
        // unexpired.
        resolver.insert(BannerRow.CONTENT_URI, values("_id", 1, "expired", end));
        resolver.insert(BannerRow.CONTENT_URI, values("_id", 2, "expired", begin));
        try (Cursor c = MaterialDao.queryUnexpiredBanners(context, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void releaseDeleteAndUnlockMaterials() {
        // got is downloaded, with a path and mask 5; dropped has status 2 and mask 3; online has
        // status 0. The sub category is stored as an empty string.
        material("got", "collage", "", 2, 1, "path", "/p", "mask", 5);
        material("dropped", "collage", "", 2, 2, "mask", 3);
        material("online", "collage", "", 2, 0);
        // Releasing a downloaded material keeps its row but sets path to an empty string and
        // status to 0.
        assertTrue(MaterialDao.releaseMaterial("got"));
        assertEquals("", column(MaterialMetaData.CONTENT_URI, "path", "id = 'got'"));
        assertEquals("0", column(MaterialMetaData.CONTENT_URI, "status", "id = 'got'"));
        // The count of 5 is these three rows plus two built-in collage templates. got's mask goes
        // from 5 to 4 and dropped's from 3 to 2, and the pref_key_collage_unlock preference is
        // set.
        assertEquals("the three and the built-in templates", 5, MaterialDao.unlockCollageMasks(context, "collage"));
        assertEquals("4", column(MaterialMetaData.CONTENT_URI, "mask", "id = 'got'"));
        assertEquals("2", column(MaterialMetaData.CONTENT_URI, "mask", "id = 'dropped'"));
        assertTrue(PrefsUtil.getPrefs().getBoolean("pref_key_collage_unlock", false));
        // Releasing a status 2 material deletes its row, while releasing online, with status 0,
        // returns false.
        assertTrue(MaterialDao.releaseMaterial("dropped"));
        assertEquals(0, count(MaterialMetaData.CONTENT_URI, "id = 'dropped'"));
        assertFalse(MaterialDao.releaseMaterial("online"));
        // deleteByTypeAndId deletes only when the type matches: online is type 2, so type 1
        // deletes nothing.
        assertEquals(0, MaterialDao.deleteByTypeAndId("online", 1));
        assertEquals(1, MaterialDao.deleteByTypeAndId("online", 2));
        // x lies in frame and survives the collage delete. The delete returns 3, for got plus the
        // two built-in templates, which leaves x and nine built-in rows, 10 in all.
        material("x", "frame", "", 1, 0);
        assertEquals("got and the built-in templates", 3, MaterialDao.deleteByCategory(context, "collage"));
        assertEquals("x and the built-in frames, cut-out effects and makeup", 10, count(MaterialMetaData.CONTENT_URI, null));
    }

    @Test
    public void cutOutHistoryKeepsOneRowPerUrlAndAtMostAHundred() {
        // A second record for the same src_url replaces the first, so one row remains and it holds
        // /m2.
        assertTrue(MaterialDao.saveUrlRecord(values("src_url", "/a.jpg", "mask_url", "/m1")));
        assertTrue(MaterialDao.saveUrlRecord(values("src_url", "/a.jpg", "mask_url", "/m2")));
        try (Cursor c = MaterialDao.queryByUrl("/a.jpg")) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("/m2", new BuckleHistoryRow().fromCursor(c).maskUrl);
        }
        // deleteByUrl returns true when a row was removed and false once none is left.
        assertTrue(MaterialDao.deleteByUrl("/a.jpg"));
        assertFalse(MaterialDao.deleteByUrl("/a.jpg"));
        // trimHistory adds a record and drops the oldest one past 100 rows. After 101 additions
        // the table holds 100 rows and /0 is gone.
        for (int i = 0; i < 100; i++) {
            BuckleFileUtil.trimHistory(values("src_url", "/" + i, "mask_url", "/m" + i));
        }
        BuckleFileUtil.trimHistory(values("src_url", "/new", "mask_url", "/mn"));
        assertEquals(100, count(BuckleHistoryRow.CONTENT_URI, null));
        assertEquals("the oldest row went", 0, count(BuckleHistoryRow.CONTENT_URI, "src_url = '/0'"));
    }
}
