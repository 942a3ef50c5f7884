/*
 * Saves byte buffers as files with hashed names in the app's "buckle" directory and keeps a capped
 * table of buckle history records. saveBuckleFile gets a cleared path from getBuckleFile and hands
 * the write to a background task, so the returned path can name a file that is not written yet.
 * trimHistory drops the first history row and its mask file when the table is full, then records
 * the new values.
 */
package com.tencent.ttpic.module.lazysnap;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.ttpic.logic.db.BuckleHistoryRow;
import com.tencent.ttpic.logic.db.MaterialDao;
import com.tencent.ttpic.logic.manager.ResourceManager;
import com.tencent.ttpic.util.AppContext;
import com.tencent.ttpic.util.HashUtil;
import com.tencent.ttpic.util.ScreenUtil;

import java.io.File;
import java.io.FileInputStream;

public class BuckleFileUtil {
    public BuckleFileUtil() {
    }

    /**
     * The name is a hash of the key plus ".dat", and null is returned only when the directory is
     * unavailable. Any existing file is deleted first, so FileWriteTask's createNewFile succeeds
     * and the new data is written.
     */
    public static File getBuckleFile(String key) {
        File dir = ScreenUtil.getDir(AppContext.getContext(), "buckle");
        File file = null;
        if (dir != null) {
            key = TextUtils.isEmpty(key) ? "" : HashUtil.hash(key) + ".dat";
            file = new File(dir.getPath() + File.separator + key);
            if (file.exists()) {
                file.delete();
            }
        }

        return file;
    }

    /**
     * Returns null when data is null or no file could be made. Otherwise the path comes back at
     * once while the write runs through ResourceManager.
     */
    public static String saveBuckleFile(String key, byte[] data) {
        String path = null;
        if (data != null) {
            File file = getBuckleFile(key);
            if (file != null) {
                ResourceManager.getInstance().execute(new FileWriteTask(file, data));
                path = file.getPath();
            }
        }

        return path;
    }

    public static void trimHistory(ContentValues values) {
        if (values != null) {
            String srcUrl = values.getAsString("src_url");
            ContentResolver resolver = AppContext.getContext().getContentResolver();
            if (resolver != null && srcUrl != null) {
                Cursor cursor = null;

                try {
                    cursor = resolver.query(BuckleHistoryRow.CONTENT_URI, null, null, null, null);
                    // Once 100 entries exist, the first one and its mask file are dropped
                    if (MaterialDao.isCursorValid(cursor) && cursor.getCount() >= 100) {
                        cursor.moveToPosition(0);
                        BuckleHistoryRow oldest = new BuckleHistoryRow();
                        oldest.fromCursor(cursor);
                        // Skipped when the first row is the URL being recorded, so saving it again
                        // does not delete its own mask.
                        if (!srcUrl.equals(oldest.srcUrl)) {
                            MaterialDao.deleteByUrl(oldest.srcUrl);
                            File maskFile = new File(oldest.maskUrl);
                            if (maskFile.exists()) {
                                maskFile.delete();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    MaterialDao.closeQuietly(cursor);
                }

                // Runs after the cursor is closed, and also after a failed trim, so the new record
                // is still saved.
                MaterialDao.saveUrlRecord(values);
            }
        }

    }

    /**
     * Returns null when the file does not exist or reading throws; otherwise returns a buffer
     * sized to the file length.
     */
    public static byte[] readFileBytes(String path, int reserved) {
        byte[] data;
        try {
            data = null;
            File file = new File(path);
            if (file.exists()) {
                try (FileInputStream stream = new FileInputStream(file)) {
                    data = new byte[(int) file.length()];
                    stream.read(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return data;
    }
}
